/*
 * A ViewPager whose intercept step always wins, so no touch ever reaches its pages.
 */
package com.garrebex.quickpicgallery.viewInternal;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * The slideshows' pager. It takes every touch from its pages, so the touch listener the slideshow
 * sets on it sees each touch (a zoomable page would otherwise keep it).
 */
public class CustomViewPager extends ViewPager {

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // True for the down event as well, so the whole gesture goes to the pager and the touch
        // listener set on it.
        return true;
    }
}
