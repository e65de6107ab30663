/*
 * Base for tabbed screens. onCreate inflates the subclass layout and lets the subclass fill tabs
 * and name the start tab. It then feeds tabs to a pager adapter and binds the indicator to the
 * same list and pager. The pager reports scrolls and selections back to this class, which passes
 * them to the indicator so its line and highlight follow the swipe.
 */
package com.melnoto.ui.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.melnoto.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 带标题指示器的多页 Activity：子类在 initTabs 中添加页签并返回默认页
 */
public abstract class IndicatorFragmentActivity extends FragmentActivity implements ViewPager.OnPageChangeListener {

    protected List<TabInfo> tabs = new ArrayList<TabInfo>();
    protected TitleIndicator indicator;
    protected ViewPagerCompat pager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getMainViewResId());

        // initTabs must run after setContentView, because subclasses look up views. It must also
        // run before the adapter is set, because getCount reads this list.
        int defaultTab = initTabs(tabs);

        pager = (ViewPagerCompat) findViewById(R.id.pager);
        pager.setAdapter(new TabPagerAdapter(getSupportFragmentManager()));
        pager.addOnPageChangeListener(this);

        indicator = (TitleIndicator) findViewById(R.id.pagerindicator);
        indicator.bindTabs(defaultTab, tabs, pager);
    }

    /**
     * 布局，需含 pagerindicator 与 pager
     */
    protected int getMainViewResId() {
        return R.layout.titled_fragment_tab_activity;
    }

    /**
     * 添加页签，返回默认显示的页
     */
    protected abstract int initTabs(List<TabInfo> tabs);

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Absolute scroll in pixels, where each page spans the pager width plus the page margin.
        // Example: width 1080, margin 0, position 1 and offset 300 give 1380.
        indicator.setScrollOffset((pager.getWidth() + pager.getPageMargin()) * position + positionOffsetPixels);
    }

    @Override
    public void onPageSelected(int position) {
        indicator.selectTab(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    private class TabPagerAdapter extends FragmentPagerAdapter {

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls getItem only when it holds no fragment for that position
            // yet.
            return tabs.get(position).getFragment();
        }

        @Override
        public int getCount() {
            return tabs.size();
        }
    }
}
