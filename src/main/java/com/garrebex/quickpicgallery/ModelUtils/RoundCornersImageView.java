/*
 * An ImageView that clips what it draws to a rounded rectangle the size of the view, with the
 * corner radius read in pixels from the round_corner_radius dimension. The clip path is rebuilt on
 * every onDraw, so it follows size changes without stored state. onLayout and setFrame only
 * delegate to ImageView.
 */
package com.garrebex.quickpicgallery.ModelUtils;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.garrebex.quickpicgallery.R;

public class RoundCornersImageView extends ImageView {


    public RoundCornersImageView(final Context context) {
        super(context);
    }

    public RoundCornersImageView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public RoundCornersImageView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * TargetApi only silences lint; the four-argument super constructor exists only from API 21.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public RoundCornersImageView(final Context context, final AttributeSet attrs, final int defStyle, final int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
    }


    @Override
    protected void onDraw(final Canvas canvas) {
        // Get dimensions instead of fixed float.
        float radius = getContext().getResources().getDimension(R.dimen.round_corner_radius);

        // [ Path - add rounded rectangle
        final Path path = new Path();

        // Add the rounded corners path to the clip path.
        path.addRoundRect(new RectF(0, 0, getWidth(), getHeight()), radius, radius,
                Path.Direction.CW);
        // Clipping must come before super.onDraw so the image is drawn inside the path; the
        // background is painted by View.draw before onDraw and so keeps square corners.
        canvas.clipPath(path);

        // Finally draw it.
        super.onDraw(canvas);
    }

    @Override
    protected void onLayout(final boolean changed, final int left, final int top, final int right,
                            final int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected boolean setFrame(final int l, final int t, final int r, final int b) {
        return super.setFrame(l, t, r, b);
    }
}
