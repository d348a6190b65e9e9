package com.garrebex.quickpicgallery.ModelUtils;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

public abstract class BasePageTransformer implements ViewPager.PageTransformer {

    /**
     * The order matters. The base reset runs first, transform then overrides those values, and
     * onTransform sees the final result.
     */
    @Override
    public void transformPage(View page, float position) {
        applyBasePosition(page, position);
        transform(page, position);
        onTransform(page, position);
    }

    /**
     * mehtod which will be called to perform a transform.
     * called after {@link #applyBasePosition(View, float)}
     * <p>
     * must be implemented by sub classes
     *
     * @param page     from transformer
     * @param position of the page
     */
    protected abstract void transform(View page, float position);

    /**
     * providing an extension hook to further tweak the
     * transformed view before it is rendered.
     *
     * @param page     of the transformed view
     * @param position of the transformed view
     */
    protected void onTransform(View page, float position) {

    }

    /**
     * shall every page but the center page be faded out by 0?
     *
     * @return true, if fading is enabled
     */
    protected boolean shouldFadePages() {
        return true;
    }

    /**
     * mirror right to left?
     *
     * @return true or false
     */
    protected boolean isReversed() {
        return false;
    }

    /**
     * apply base positioning to the provided page
     * <p>
     * this ensures each page is back at Zero Position
     * <p>
     * if you change the default behaviour, make sure
     * pages are repositioned on all animated axes
     *
     * @param page     of the transformed view
     * @param position of the transformed view
     */
    protected void applyBasePosition(View page, float position) {
        // Every property a transformer may touch is reset on each call, so values set on earlier
        // frames or at other positions do not stick to the page.
        float width = page.getWidth();

        page.setRotationX(0);
        page.setRotationY(0);
        page.setRotation(0);
        page.setScaleX(1);
        page.setScaleY(1);
        page.setPivotX(0);
        page.setPivotY(0);
        page.setTranslationY(0);

        // all transformers should stack pages starting left to right.
        // transformers can freely choose where pages should be stacked
        // if scroll offset is changed
        // therefore, all transformers must explicitly set translationX for every page
        // to make them scroll in horizontal mode.
        //
        // translationX is applied in horizontal mode to stack pages
        // horizontally
        page.setTranslationX(isReversed() ?
                0 : -width * position);

        // Only pages strictly between -1 and 1 stay visible. A page at exactly -1 or 1 is hidden.
        if (shouldFadePages()) {

            // make sure offscreen pages are hidden
            page.setAlpha(
                    position > -1.0f
                            && position < 1.0f ? 1 : 0);

        } else {
            page.setAlpha(1f);
        }

    }
}
