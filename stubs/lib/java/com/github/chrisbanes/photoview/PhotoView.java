/*
 * Replacement for the PhotoView library's view (com.github.chrisbanes.photoview, not served by
 * Maven Central), written from this app's callers: an ImageView that, while zoomable (the default,
 * see setZoomable), zooms with a pinch or a double tap (up to three times, a double tap on a zoomed
 * picture zooms out) and pans while zoomed. A single tap is a click.
 */
package com.github.chrisbanes.photoview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

public class PhotoView extends AppCompatImageView {
    private static final float MAX_SCALE = 3f;
    private final Matrix zoom = new Matrix();
    private final float[] values = new float[9];
    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;
    private boolean zoomable = true;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent event) {
                return performClick();
            }

            @Override
            public boolean onDoubleTap(MotionEvent event) {
                // Jumps straight to 3 or back to 1, without animating; the library steps through a
                // middle scale and animates.
                zoomBy(scale() > 1f ? 1f / scale() : MAX_SCALE, event.getX(), event.getY());
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent down, MotionEvent move, float dx, float dy) {
                zoom.postTranslate(-dx, -dy);
                keepInside();
                return true;
            }
        });
    }

    /**
     * Without zoom the view is a plain ImageView (taps are clicks) and shows the whole picture.
     */
    public void setZoomable(boolean zoomable) {
        this.zoomable = zoomable;
        if (!zoomable) {
            zoom.reset();
            invalidate();
        }
    }

    private float scale() {
        zoom.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    private void zoomBy(float factor, float x, float y) {
        float target = Math.max(1f, Math.min(MAX_SCALE, scale() * factor));
        float change = target / scale();
        zoom.postScale(change, change, x, y);
        keepInside();
    }

    /**
     * Moves the zoomed view back so that it still covers the whole view: no edge comes inside.
     */
    private void keepInside() {
        zoom.getValues(values);
        float scale = values[Matrix.MSCALE_X];
        // Clamps to the view's edges, not to the drawn picture's as the library does, so a
        // letterboxed picture pans over its bars.
        values[Matrix.MTRANS_X] = Math.min(0f, Math.max(getWidth() * (1f - scale), values[Matrix.MTRANS_X]));
        values[Matrix.MTRANS_Y] = Math.min(0f, Math.max(getHeight() * (1f - scale), values[Matrix.MTRANS_Y]));
        zoom.setValues(values);
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!zoomable) {
            return super.onTouchEvent(event);
        }
        scaleDetector.onTouchEvent(event);
        if (!scaleDetector.isInProgress()) {
            gestureDetector.onTouchEvent(event);
        }
        // While zoomed or pinched, the pager must not take the finger away to turn the page.
        if (getParent() != null) {
            // While zoomed, keeps the finger from the pager even at an edge, where the library
            // lets the page turn.
            getParent().requestDisallowInterceptTouchEvent(scale() > 1f || event.getPointerCount() > 1);
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        canvas.concat(zoom);
        super.onDraw(canvas);
        canvas.restore();
    }
}
