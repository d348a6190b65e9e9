/*
 * An ImageView that measures its height from its width, so every cell comes out square.
 */
package com.garrebex.quickpicgallery.viewInternal;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * A grid cell's picture: as tall as it is wide, so the grid's columns set the cells' size.
 */
public class SquareImageView extends ImageView {

    public SquareImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width spec is passed for both sides, so an exact 120px column yields a 120 by 120
        // cell.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}
