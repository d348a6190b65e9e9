package com.garrebex.quickpicgallery.ModelUtils;

import android.view.View;

/**
 * A transformer that scales pages.
 */
public class ScalePageTransformer extends BasePageTransformer {

    /**
     * Scales the page up and fades it out by its distance from the center.
     *
     * @param page     to apply the transformation to.
     * @param position of the page against the current scrollOffset
     */
    @Override
    protected void transform(View page, float position) {
        // Scale is 1 at the centre and grows to 2 at ±1. Position 0.25 gives scale 1.25 and alpha
        // 0.75.
        float scale = Math.abs(position) + 1;
        page.setScaleX(scale);
        page.setScaleY(scale);
        page.setPivotX(page.getWidth() * 0.5f);
        page.setPivotY(page.getHeight() * 0.5f);
        page.setAlpha((position < -1f || position > 1f) ? 0.0f : 1f - (scale - 1f));
        // Only a page at exactly -1 is shifted a further width to the left.
        if (position == -1f) {
            page.setTranslationX(page.getWidth() * -1);
        }
    }
}
