/*
 * A ScrollView that reports over-scroll callbacks to a single optional listener, passing on
 * whether the vertical scroll was clamped at its range limit.
 */
package com.melnoto.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class BottomScrollView extends ScrollView {
    private OnScrollToBottomListener scrollToBottomListener;
    public BottomScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BottomScrollView(Context context) {
        super(context);
    }

    @Override
    protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX,
                                  boolean clampedY) {
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
        // Fires for any nonzero scroll position, not just the bottom, so the listener must check
        // clampedY; at scrollY 0 nothing is reported.
        if (scrollY != 0 && scrollToBottomListener != null) {
            scrollToBottomListener.onScrollToBottom(clampedY);
        }
    }

    public void setOnScrollToBottomListener(
            OnScrollToBottomListener scrollToBottomListener) {
        this.scrollToBottomListener = scrollToBottomListener;
    }

    public interface OnScrollToBottomListener {
        void onScrollToBottom(boolean clampedY);
    }
}
