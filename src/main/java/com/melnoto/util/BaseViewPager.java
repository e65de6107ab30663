/*
 * A ViewPager whose paging can be switched off at runtime via setScrollable (on by default); while
 * off it neither intercepts nor handles touches, so page contents still get input.
 */
package com.melnoto.util;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class BaseViewPager extends ViewPager {
    private boolean scrollable = true;

    public BaseViewPager(Context context) {
        super(context);
    }

    public BaseViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollable(boolean scrollable){
        this.scrollable = scrollable;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event)
    {
        // Returning false leaves the gesture with the touched child instead of letting the pager
        // claim it as a swipe.
        if (this.scrollable) {
            return super.onInterceptTouchEvent(event);
        }else{
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // A touch no child consumed comes here; with scrolling off it does not page either.
        if (this.scrollable) {
            return super.onTouchEvent(event);
        }else{
            return false;
        }
    }
}
