/*
 * Reports taps on RecyclerView items through OnItemClickListener, passing the tapped view and its
 * adapter position, without taking over the touch stream. The gesture detector answers true only
 * when a single tap lifts, so scrolls and long presses give no callback.
 */
package com.garrebex.quickpicgallery.ModelUtils;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class RecyclerItemClickListener implements RecyclerView.OnItemTouchListener { private OnItemClickListener listener;
    GestureDetector gestureDetector;

    public interface OnItemClickListener { void onItemClick(View view, int position); }

    public RecyclerItemClickListener(Context context, OnItemClickListener listener) {
        this.listener = listener;
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return true;
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView view, MotionEvent e) {
        View childView = view.findChildViewUnder(e.getX(), e.getY());
        // Fires only when a child lies under the touch, a listener is set and the detector
        // recognised a tap; getChildAdapterPosition may give NO_POSITION for a view being removed.
        if (!(childView == null || this.listener == null || !this.gestureDetector.onTouchEvent(e))) {
            this.listener.onItemClick(childView, view.getChildAdapterPosition(childView));
        }
        // Returning false leaves scrolling and child click handling to RecyclerView.
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
