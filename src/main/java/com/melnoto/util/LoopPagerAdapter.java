package com.melnoto.util;

import android.support.v4.view.PagerAdapter;

/**
 * Pager adapter for CBLoopViewPager. While looping, the real items are repeated three times so the
 * pager can start on the middle copy (index getRealCount()) and be swiped either way.
 */
public abstract class LoopPagerAdapter extends PagerAdapter {

    private boolean canLoop = true;

    /**
     * 真实的条目数
     */
    public abstract int getRealCount();

    @Override
    public int getCount() {
        return canLoop ? getRealCount() * 3 : getRealCount();
    }

    /**
     * Maps a raw pager position to its real item; for example 7 with 5 real items gives 2.
     */
    public int getRealPosition(int position) {
        int realCount = getRealCount();
        return realCount == 0 ? 0 : position % realCount;
    }

    public void setCanLoop(boolean canLoop) {
        this.canLoop = canLoop;
    }
}
