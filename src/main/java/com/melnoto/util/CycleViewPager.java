/*
 * A fragment that builds its own ViewPager with a row of indicator dots and pages through a
 * caller-supplied list of ImageViews. setData stores the item list and click listener, then
 * setViews wires clicks, builds one dot per real image and selects index 1, the first real page.
 * When infinite is set, the page-change listener jumps from the padding page at either end to the
 * matching real page once scrolling stops; when playing, playRunnable advances one page per
 * interval on the shared Handler. setData and setIndicatorVisible use views made in onCreateView,
 * so they must be called after it.
 */
package com.melnoto.util;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.melnoto.common.ImageBean;
import com.melnoto.config.BannerItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 轮播图 Fragment（在布局中以 fragment 声明）。
 * 传入的 ImageView 集合首尾各多一张：[最后一张, 全部..., 第一张]，循环时在两端跳转。
 * 类型 "1"：首页轮播（BannerItem），类型 "2"：商品图片（ImageBean）。
 */
public class CycleViewPager extends Fragment {

    public interface OnItemClickListener {
        void onItemClick(BannerItem banner, int position, View imageView);
    }

    public interface OnPageClickListener {
        void onPageClick(ImageBean imageBean, int position, View imageView);
    }

    private BaseViewPager viewPager;
    private LinearLayout indicatorLayout;
    /**
     * Pages in adapter order, with a padding page at each end; setViews replaces the whole list.
     */
    private List<ImageView> imageViews = new ArrayList<ImageView>();
    private List<ImageView> indicators = new ArrayList<ImageView>();
    private List<BannerItem> bannerItems;
    private List<ImageBean> imageBeans;
    private OnItemClickListener itemClickListener;
    private OnPageClickListener pageClickListener;
    private String type;

    private boolean infinite = false; // 是否循环
    private boolean autoPlay = false; // 是否自动轮播
    /**
     * True while auto-play is active; startPlay sets it from autoPlay, and playRunnable and the
     * scroll listener check it before rescheduling.
     */
    private boolean playing = false;
    private int interval = 4000; // 轮播间隔
    private Handler handler = new Handler();

    private Runnable playRunnable = new Runnable() {
        @Override
        public void run() {
            // On the trailing padding page of a looping list it first jumps without animation to
            // index 1, which shows the same image, so the animated step always has a next page:
            // with five views it goes from 4 to 1, then scrolls to 2.
            if (playing && imageViews.size() > 1) {
                if (infinite && viewPager.getCurrentItem() == imageViews.size() - 1) {
                    viewPager.setCurrentItem(1, false);
                }
                viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, true);
                // Reposts itself, so playback continues until playing is false or the callbacks
                // are removed.
                handler.postDelayed(this, interval);
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(getActivity());
        viewPager = new BaseViewPager(getActivity());
        viewPager.addOnPageChangeListener(pageChangeListener);
        root.addView(viewPager, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        indicatorLayout = new LinearLayout(getActivity());
        indicatorLayout.setOrientation(LinearLayout.HORIZONTAL);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        lp.bottomMargin = dpToPx(8);
        root.addView(indicatorLayout, lp);
        return root;
    }

    public void setInfinite(boolean infinite) {
        this.infinite = infinite;
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    /**
     * 自动循环轮播
     */
    public void setAutoCycle(boolean autoCycle) {
        // Sets both flags together; startPlay must still be called for playback to begin.
        this.autoPlay = autoCycle;
        this.infinite = autoCycle;
    }

    public void setInterval(int interval) {
        this.interval = interval;
    }

    public void setIndicatorVisible(boolean visible) {
        indicatorLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setData(List<ImageView> views, List<BannerItem> list, OnItemClickListener listener, String type) {
        this.bannerItems = list;
        this.itemClickListener = listener;
        setViews(views, type);
    }

    public void setData(List<ImageView> views, List<ImageBean> list, OnPageClickListener listener, String type) {
        this.imageBeans = list;
        this.pageClickListener = listener;
        setViews(views, type);
    }

    private void setViews(List<ImageView> views, String type) {
        this.type = type;
        this.imageViews = views;
        // Every page, padding pages included, gets the shared click listener, which maps a padding
        // page to its real page.
        for (int i = 0; i < imageViews.size(); i++) {
            imageViews.get(i).setOnClickListener(clickListener);
        }

        // 指示点：真实图片数 = 总数 - 2
        indicatorLayout.removeAllViews();
        indicators.clear();
        // With two or fewer views this loop adds no dots, and updateIndicator then returns early.
        for (int i = 0; i < imageViews.size() - 2; i++) {
            ImageView dot = new ImageView(getActivity());
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dpToPx(6), dpToPx(6));
            lp.leftMargin = lp.rightMargin = dpToPx(3);
            indicatorLayout.addView(dot, lp);
            indicators.add(dot);
        }

        viewPager.setAdapter(new ViewPagerAdapter());
        // Index 1 is the first real image; a single view stays at index 0.
        viewPager.setCurrentItem(imageViews.size() > 1 ? 1 : 0, false);
        updateIndicator(viewPager.getCurrentItem());
    }

    public void startPlay() {
        // Playback starts only if autoPlay was set; any pending step is cancelled first, so
        // repeated calls do not stack runnables.
        playing = autoPlay;
        handler.removeCallbacks(playRunnable);
        if (playing) {
            handler.postDelayed(playRunnable, interval);
        }
    }

    public void start() {
        startPlay();
    }

    public boolean isPlaying() {
        return playing;
    }

    /**
     * Returns the same value as isPlaying.
     */
    public boolean isRunning() {
        return playing;
    }

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            updateIndicator(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // When scrolling settles, the interval restarts so auto-play waits a full interval
            // after a manual swipe; starting a drag cancels the pending step.
            if (state == ViewPager.SCROLL_STATE_IDLE) {
                int position = viewPager.getCurrentItem();
                int last = imageViews.size() - 1;
                // 到达首尾的补位页时跳到对应的真实页
                if (infinite && last > 1) {
                    if (position == 0) {
                        viewPager.setCurrentItem(last - 1, false);
                    } else if (position == last) {
                        viewPager.setCurrentItem(1, false);
                    }
                }
                if (playing) {
                    handler.removeCallbacks(playRunnable);
                    handler.postDelayed(playRunnable, interval);
                }
            } else if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                handler.removeCallbacks(playRunnable);
            }
        }
    };

    private void updateIndicator(int position) {
        int count = indicators.size();
        if (count == 0) {
            return;
        }
        // Shifts the pager index past the leading padding page and wraps it: with three dots,
        // index 1 lights dot 0, index 0 lights dot 2 and index 4 lights dot 0.
        int current = (position - 1 + count) % count;
        for (int i = 0; i < count; i++) {
            // Each dot gets a fresh oval drawable, white when current and the fainter color
            // otherwise.
            GradientDrawable dot = new GradientDrawable();
            dot.setShape(GradientDrawable.OVAL);
            dot.setColor(i == current ? Color.WHITE : 0x88ffffff);
            indicators.get(i).setImageDrawable(dot);
        }
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Finds the tapped view's index in imageViews before padding pages are mapped to real
            // ones.
            int position = imageViews.indexOf(v);
            int last = imageViews.size() - 1;
            // 补位页按对应的真实页处理
            if (last > 1) {
                if (position == 0) {
                    position = last - 1;
                } else if (position == last) {
                    position = 1;
                }
            }
            // Type "1" reads from bannerItems and any other type from imageBeans; position - 1
            // skips the leading padding page, so the page at index 1 maps to item 0.
            if ("1".equals(type)) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(bannerItems.get(position - 1), position, v);
                }
            } else {
                if (pageClickListener != null) {
                    pageClickListener.onPageClick(imageBeans.get(position - 1), position, v);
                }
            }
        }
    };

    private class ViewPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return imageViews.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Returns the ImageView itself as the page key, which matches the reference check in
            // isViewFromObject.
            ImageView view = imageViews.get(position);
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }

    private int dpToPx(float value) {
        // Rounds to the nearest pixel: 3 dp at density 1.5 is 4.5, plus 0.5 gives 5.
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the pending step so the Handler does not run it against the pager of a destroyed
        // fragment.
        handler.removeCallbacks(playRunnable);
    }
}
