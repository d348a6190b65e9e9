/*
 * Replacement for Android-Image-Cropper's CropImage helper (not served by Maven Central): only
 * toOvalBitmap, which ImageCroppingClass calls on oval crops.
 */
package com.theartofdev.edmodo.cropper;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;

public final class CropImage {
    private CropImage() {
    }

    /** The bitmap inside the oval that fills it; transparent outside. */
    public static Bitmap toOvalBitmap(Bitmap bitmap) {
        Bitmap oval = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(oval);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        canvas.drawOval(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, 0, 0, paint);
        // The input bitmap stays usable here; the library's version recycles it.
        return oval;
    }
}
