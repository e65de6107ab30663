/*
 * A ViewPager whose paging can be frozen. setViewTouchMode(true) starts a fake drag, stops
 * intercepting touches and refuses arrow-key paging; false ends the fake drag and restores normal
 * handling.
 */
package com.melnoto.ui.activity;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class ViewPagerCompat extends ViewPager {

    private boolean touchLocked = false;

    public ViewPagerCompat(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setViewTouchMode(boolean touchLocked) {
        if (touchLocked) {
            if (!isFakeDragging()) {

                beginFakeDrag();
            }
        } else {
            if (isFakeDragging()) {
                endFakeDrag();
            }
        }

        this.touchLocked = touchLocked;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return touchLocked ? false : super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean result = false;
        // Exceptions from the base touch handling are swallowed, and the event is reported as
        // unhandled.
        try {
            result = super.onTouchEvent(event);
        } catch (Exception e) { }
        return result;
    }

    @Override
    public boolean arrowScroll(int direction) {
        if (touchLocked) {
            return false;
        }

        // Only left and right focus moves change the page; every other direction returns false.
        switch (direction) {
            case FOCUS_LEFT:
            case FOCUS_RIGHT:
                return super.arrowScroll(direction);
        }
        return false;
    }
}
