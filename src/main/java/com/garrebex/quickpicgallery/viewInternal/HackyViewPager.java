/*
 * A ViewPager whose intercept step hands the touch back to the page whenever ViewPager's own check
 * throws.
 */
package com.garrebex.quickpicgallery.viewInternal;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * The viewers' pager. While a zoomable page handles a pinch, ViewPager can be handed a pointer that
 * is already gone and throws IllegalArgumentException from onInterceptTouchEvent: that touch is
 * left to the page instead.
 */
public class HackyViewPager extends ViewPager {

    public HackyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        try {
            // Normally ViewPager itself decides whether to take over the gesture.
            return super.onInterceptTouchEvent(event);
        } catch (IllegalArgumentException e) {
            // False leaves this event to the page, as if the pager had not wanted it, and the next
            // event is checked again.
            return false;
        }
    }
}
