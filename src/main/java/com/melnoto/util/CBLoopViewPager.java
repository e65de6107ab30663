/*
 * A ViewPager for a LoopPagerAdapter that hides the adapter's repeated positions from callers:
 * page changes, the current item and taps are reported as real positions. init registers an
 * internal page listener with the base class, and setOnPageChangeListener only stores the caller's
 * listener so that the internal one, which translates positions, keeps running. Paging can be
 * disabled with setCanScroll, and setCanLoop switches the adapter between looping and plain modes.
 */
package com.melnoto.util;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class CBLoopViewPager extends ViewPager {
    private LoopPagerAdapter adapter;
    ViewPager.OnPageChangeListener pageChangeListener;
    private PositionListener itemClickListener;
    private boolean canScroll = true;
    private boolean canLoop = true;
    private float downX = 0;
    private float upX = 0;
    private OnPageChangeListener internalPageListener = new OnPageChangeListener() {

        // Starts at -1 so the first selection is always forwarded; later selections are dropped
        // when they map to the same real page.
        private float lastPosition = -1;

        @Override
        public void onPageSelected(int position) {
            int realPosition = adapter.getRealPosition(position);
            if (this.lastPosition != realPosition) {
                this.lastPosition = realPosition;
                if (pageChangeListener != null) {
                    pageChangeListener.onPageSelected(realPosition);
                }
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            if (pageChangeListener != null) {
                int realPosition = adapter.getRealPosition(position);
                if (realPosition != adapter.getRealCount() - 1) {
                    pageChangeListener.onPageScrolled(realPosition, positionOffset, positionOffsetPixels);
                } else {
                    // on the last real page, report either the first page or the last one without offset
                    if (positionOffset > 0.5)
                        pageChangeListener.onPageScrolled(0, 0, 0);
                    else
                        pageChangeListener.onPageScrolled(realPosition, 0, 0);
                }

            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (pageChangeListener != null) {
                pageChangeListener.onPageScrollStateChanged(state);
            }
        }
    };

    public CBLoopViewPager(Context context) {
        super(context);
        init();
    }

    public CBLoopViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Adapter position to start on: with looping, the one equal to the real count, e.g. 4 for 4
     * real pages; otherwise 0. Needs an adapter set first.
     */
    public int getFirstItem() {
        return canLoop ? adapter.getRealCount() : 0;
    }

    public int getLastItem() {
        return adapter.getRealCount() - 1;
    }

    public void setCanScroll(boolean canScroll) {
        this.canScroll = canScroll;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (canScroll) {
            if(itemClickListener != null) {
                switch (ev.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        downX = ev.getX();
                        break;
                    case MotionEvent.ACTION_UP:
                        upX = ev.getX();
                        // A press and release less than 5 pixels apart horizontally counts as a
                        // tap on the current real page; the event still goes on to the pager.
                        if (Math.abs(downX - upX) < 5) {
                            itemClickListener.onPositionChanged(getRealItem());
                        }
                        downX = 0;
                        upX = 0;
                        break;
                }
            }
            return super.onTouchEvent(ev);
        } else {
            return false;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (canScroll) {
            return super.onInterceptTouchEvent(event);
        } else {
            return false;
        }
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        // The cast throws ClassCastException for any adapter that is not a LoopPagerAdapter, so
        // only those may be set.
        this.adapter = (LoopPagerAdapter) adapter;
        super.setAdapter(adapter);
    }

    @Override
    public LoopPagerAdapter getAdapter() {
        return adapter;
    }

    public int getRealItem() {
        // Before an adapter is set this reports 0.
        return adapter != null ? adapter.getRealPosition(super.getCurrentItem()) : 0;
    }

    @Override
    public void setOnPageChangeListener(OnPageChangeListener listener) {
        // Does not call super, which would replace the internal listener and stop position
        // translation.
        this.pageChangeListener = listener;
    }

    private void init() {
        super.setOnPageChangeListener(internalPageListener);
    }

    public void setCanLoop(boolean canLoop) {
        this.canLoop = canLoop;
        // Jumps without animation to the adapter position equal to the real index before the
        // adapter is told to stop looping.
        if(!canLoop){
            setCurrentItem(getRealItem(),false);
        }
        if (adapter != null) {
            adapter.setCanLoop(canLoop);
            adapter.notifyDataSetChanged();
        }
    }

    public void setOnItemClickListener(PositionListener listener) {
        this.itemClickListener = listener;
    }
}
