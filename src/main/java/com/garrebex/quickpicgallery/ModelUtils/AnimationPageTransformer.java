/*
 * Maps a ViewPager page's scroll position to alpha, horizontal translation and scale (or, for
 * FLOW, a y-rotation), following the Animation chosen at construction. transformPage starts from
 * neutral values: alpha 1, no translation, scale 1. The selected case overwrites them only while
 * the page lies inside that case's position range. All properties are then written, so pages
 * outside the range are reset to normal.
 */
package com.garrebex.quickpicgallery.ModelUtils;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * A {@link ViewPager.PageTransformer} implementation that provides
 * various types of animations.
 * <p>
 */
public class AnimationPageTransformer implements ViewPager.PageTransformer {

    /**
     * Fixed for the transformer's lifetime; a different effect needs a new instance.
     */
    private final Animation animation;

    public AnimationPageTransformer(final Animation animation) {
        this.animation = animation;
    }

    @Override
    public void transformPage(final View view, final float position) {
        float alpha = 1;
        float translation = 0;
        float scale = 1;

        switch (this.animation) {

            case ZOOM:
                if (position >= -1 && position <= 1) {
                    final float minScale = 0.85f;
                    float factor = Math.max(minScale, 1 - Math.abs(position));
                    final float vMargin = view.getHeight() * (1 - factor) / 2;
                    final float hMargin = view.getWidth() * (1 - factor) / 2;
                    translation = position < 0 ? hMargin - vMargin / 2 : -hMargin + vMargin / 2;

                    scale = factor;
                    // Maps factor from its 0.85..1 span onto 0..1 (0.14999998f is about 1 minus
                    // minScale), then onto alpha 0.5..1; at position 0.1, factor 0.9 gives alpha
                    // about 0.67, and from position 0.15 on alpha stays at 0.5.
                    alpha = (factor - minScale) / 0.14999998f * 0.5f + 0.5f;
                }
                break;

            case DEPTH:
                if (position > 0 && position < 1) {
                    float factor = Math.abs(Math.abs(position) - 1);
                    alpha = 1 - position;
                    // Cancels the pager's scroll so the page entering from the right stays in
                    // place; at position 0.25 it gets alpha 0.75, translation of minus a quarter
                    // width and scale 0.9375.
                    translation = view.getWidth() * -position;
                    scale = (0.75f + (factor * 0.25f));
                }
                break;

            case SLIDE_OVER:
                if (position < 0 && position > -1) {
                    float f = (0.85f + (Math.abs((Math.abs(position) - 1)) * 0.14999998f));
                    scale = f;
                    alpha = (Math.max(0.35f, 1 - Math.abs(position)));
                    final float width = -view.getWidth();
                    final float x = position * width;
                    // At position -0.5: scale 0.925, alpha 0.5, and x is half the width, which is
                    // greater than the negative width, so the leaving page shifts right by half
                    // its width.
                    translation = x > width ? x : 0;
                }
                break;

            case FLOW:
                // Only rotates around the y-axis; alpha, translation and scale stay untouched.
                view.setRotationY(-30 * position);
                return;
        }

        view.setAlpha(alpha);
        view.setTranslationX(translation);
        view.setScaleX(scale);
        view.setScaleY(scale);
    }


    /**
     * The custom animation types.
     */
    public enum Animation {
        FLOW, DEPTH, ZOOM, SLIDE_OVER
    }


}
