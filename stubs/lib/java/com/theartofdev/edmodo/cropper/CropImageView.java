/*
 * Replacement for Android-Image-Cropper's CropImageView (com.theartofdev.edmodo:android-image-cropper
 * is not served by Maven Central), written from ImageCroppingClass, its one caller. It shows the
 * bitmap turned by the set angle, scaled down to fit, with a crop window over it: the whole picture
 * while the ratio is free, the largest centred window of the set ratio while it is fixed. A drag
 * moves the nearest corner of a free window, or the whole window of a fixed one.
 * getCroppedImageAsync() crops the turned bitmap to the window and hands the result to the listener
 * on a later pass of the main looper.
 */
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class CropImageView extends View {
    public enum ScaleType { CENTER_INSIDE }

    public enum Guidelines { ON_TOUCH }

    public enum CropShape { RECTANGLE, OVAL }

    public interface OnSetImageUriCompleteListener {
        void onSetImageUriComplete(CropImageView view, Uri uri, Exception error);
    }

    public interface OnCropImageCompleteListener {
        void onCropImageComplete(CropImageView view, CropResult result);
    }

    /**
     * Holds only the bitmap and the error; the library's result also carries the crop rectangle,
     * rotation and uris.
     */
    public static class CropResult {
        private final Bitmap bitmap;
        private final Exception error;

        CropResult(Bitmap bitmap, Exception error) {
            this.bitmap = bitmap;
            this.error = error;
        }

        public Bitmap getBitmap() {
            return bitmap;
        }

        public Exception getError() {
            return error;
        }
    }

    private static final float MIN_WINDOW = 8;

    private Bitmap source;
    /** source turned by degrees: what is shown and cropped; the window is in its pixels. */
    private Bitmap turned;
    private int degrees;
    private boolean fixedAspectRatio;
    private int aspectX = 1, aspectY = 1;
    private boolean showCropOverlay = true;
    private CropShape cropShape = CropShape.RECTANGLE;
    private final RectF window = new RectF();
    private final Matrix toView = new Matrix();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private OnCropImageCompleteListener cropListener;
    private int corner;
    private float lastX, lastY;

    public CropImageView(Context context) {
        super(context);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Only CENTER_INSIDE is offered, which is how the picture is always drawn. */
    public void setScaleType(ScaleType scaleType) {
    }

    /** This view never zooms. */
    public void setAutoZoomEnabled(boolean enabled) {
    }

    /** The window is drawn without guidelines. */
    public void setGuidelines(Guidelines guidelines) {
    }

    /** This view loads no URIs (the caller hands it bitmaps), so the listener is never called. */
    public void setOnSetImageUriCompleteListener(OnSetImageUriCompleteListener listener) {
    }

    public void setOnCropImageCompleteListener(OnCropImageCompleteListener listener) {
        cropListener = listener;
    }

    public void setShowCropOverlay(boolean show) {
        showCropOverlay = show;
        invalidate();
    }

    public void setCropShape(CropShape shape) {
        cropShape = shape;
        invalidate();
    }

    public CropShape getCropShape() {
        return cropShape;
    }

    /** Keeps the angle and the ratio; the window starts afresh. */
    public void setImageBitmap(Bitmap bitmap) {
        source = bitmap;
        turn();
    }

    public void rotateImage(int degrees) {
        setRotatedDegrees(this.degrees + degrees);
    }

    public void setRotatedDegrees(int degrees) {
        this.degrees = (degrees % 360 + 360) % 360;
        turn();
    }

    public void setFixedAspectRatio(boolean fixed) {
        fixedAspectRatio = fixed;
        resetWindow();
    }

    public void setAspectRatio(int aspectX, int aspectY) {
        this.aspectX = aspectX;
        this.aspectY = aspectY;
        resetWindow();
    }

    public void getCroppedImageAsync() {
        // The crop itself runs on the main thread here; the library crops in a background task.
        post(new Runnable() {
            @Override
            public void run() {
                if (cropListener != null) {
                    cropListener.onCropImageComplete(CropImageView.this, crop());
                }
            }
        });
    }

    private CropResult crop() {
        if (turned == null) {
            return new CropResult(null, new IllegalStateException("No picture to crop"));
        }
        Rect area = new Rect();
        window.round(area);
        return new CropResult(Bitmap.createBitmap(turned, area.left, area.top, area.width(), area.height()), null);
    }

    private void turn() {
        if (source != null) {
            Matrix rotation = new Matrix();
            rotation.setRotate(degrees);
            turned = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), rotation, true);
        }
        resetWindow();
    }

    private void resetWindow() {
        if (turned != null) {
            float width = turned.getWidth(), height = turned.getHeight();
            if (fixedAspectRatio && aspectX > 0 && aspectY > 0) {
                float scale = Math.min(width / aspectX, height / aspectY);
                float w = aspectX * scale, h = aspectY * scale;
                window.set((width - w) / 2, (height - h) / 2, (width + w) / 2, (height + h) / 2);
            } else {
                // A free window starts at the whole picture; the library's starts inset from each
                // edge by a padding ratio, a tenth by default.
                window.set(0, 0, width, height);
            }
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (turned == null) {
            return;
        }
        float scale = Math.min(1f, Math.min((float) getWidth() / turned.getWidth(), (float) getHeight() / turned.getHeight()));
        toView.setScale(scale, scale);
        toView.postTranslate((getWidth() - turned.getWidth() * scale) / 2, (getHeight() - turned.getHeight() * scale) / 2);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0xFF000000);
        canvas.drawBitmap(turned, toView, paint);
        if (!showCropOverlay) {
            return;
        }
        RectF picture = new RectF(0, 0, turned.getWidth(), turned.getHeight());
        RectF shown = new RectF();
        toView.mapRect(picture);
        toView.mapRect(shown, window);
        paint.setColor(0x99000000);
        canvas.drawRect(picture.left, picture.top, picture.right, shown.top, paint);
        canvas.drawRect(picture.left, shown.bottom, picture.right, picture.bottom, paint);
        canvas.drawRect(picture.left, shown.top, shown.left, shown.bottom, paint);
        canvas.drawRect(shown.right, shown.top, picture.right, shown.bottom, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        paint.setColor(0xFFFFFFFF);
        if (cropShape == CropShape.OVAL) {
            canvas.drawOval(shown, paint);
        } else {
            canvas.drawRect(shown, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (turned == null || !showCropOverlay) {
            return false;
        }
        Matrix toPicture = new Matrix();
        toView.invert(toPicture);
        float[] point = {event.getX(), event.getY()};
        toPicture.mapPoints(point);
        float x = point[0], y = point[1];
        // On a press, any point picks the nearest corner, even the middle; for a free window the
        // library instead moves it from the middle and resizes it from an edge.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // Corners 0 to 3: left-top, right-top, left-bottom, right-bottom.
            corner = (x > window.centerX() ? 1 : 0) + (y > window.centerY() ? 2 : 0);
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            float width = turned.getWidth(), height = turned.getHeight();
            // A fixed window only moves and never resizes; the library resizes it from a corner
            // and keeps the ratio.
            if (fixedAspectRatio) {
                float dx = Math.max(-window.left, Math.min(width - window.right, x - lastX));
                float dy = Math.max(-window.top, Math.min(height - window.bottom, y - lastY));
                window.offset(dx, dy);
            } else {
                if (corner % 2 == 0) {
                    window.left = Math.max(0, Math.min(x, window.right - MIN_WINDOW));
                } else {
                    window.right = Math.min(width, Math.max(x, window.left + MIN_WINDOW));
                }
                if (corner < 2) {
                    window.top = Math.max(0, Math.min(y, window.bottom - MIN_WINDOW));
                } else {
                    window.bottom = Math.min(height, Math.max(y, window.top + MIN_WINDOW));
                }
            }
            invalidate();
        }
        lastX = x;
        lastY = y;
        return true;
    }
}
