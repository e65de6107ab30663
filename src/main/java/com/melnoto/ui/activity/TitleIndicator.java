/*
 * Draws a row of tab titles over a ViewPager, with a colored bar under the selected tab. bindTabs
 * inflates one view per TabInfo and gives each an id of idBase plus its index, so onClick can
 * recover the index. setCurrentTab marks the tab selected, swaps text sizes, hides its tip icon
 * and moves the pager. setScrollOffset stores the pager's scroll position and redraws, and onDraw
 * turns that into the bar's horizontal position. bindTabs must run before any tabs are drawn,
 * since onDraw and onLayout read the pager's page margin.
 */
package com.melnoto.ui.activity;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melnoto.AppConstants;
import com.melnoto.R;

import java.util.List;

// 标题栏
public class TitleIndicator extends LinearLayout implements View.OnClickListener, View.OnFocusChangeListener {
    private boolean DEBUG = false;

    /**
     * Tab ids run from idBase upward in bind order; onClick subtracts idBase to get the index
     * back, which is why bindTabs resets idCounter to 0.
     */
    private final int idBase = 0x00ffff00;
    private Paint strokePaint;
    private Paint fillPaint;
    /**
     * Scroll position in pixels across all pages, not within one page; onDraw subtracts the
     * selected page's start and divides by the tab count.
     */
    private int scrollOffset = 0;
    private Path indicatorPath = new Path();
    private int selectedIndex = 0;
    private boolean changeOnClick = true;//是否可以被点击标志
    private List<TabInfo> tabs;
    private Context mContext;
    private int idCounter = 0;
    private int tabWidth = 0;
    private int tabCount = 0;
    private LayoutInflater mInflater;
    private float strokeWidth;
    private float bottomMargin;
    private ViewPager mViewPager;
    private ColorStateList mTextColor;
    private float normalTextSize;
    private float selectedTextSize;


    public TitleIndicator(Context context) {
        super(context);
        this.mContext = context;
        // Without attributes, mTextColor stays null and both text sizes stay 0, so addTab and
        // updateTabTextSize keep the color and size from the tab layouts.
        initPaints(4, 0xffffc445);
    }

    private void initPaints(float stroke, int color) {


        strokePaint = new Paint();
        strokePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        strokePaint.setStrokeWidth(stroke);
        strokePaint.setColor(color);

        fillPaint = new Paint();
        fillPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        fillPaint.setColor(color);

        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public TitleIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFocusable(true);
        setOnFocusChangeListener(this);
        this.mContext = context;
        // Fallbacks: the selected size copies the normal size, the stroke width is 4 and the
        // bottom margin is 10 pixels. A normal size of 0 means the layout's own size is kept.
        TypedArray a = context.obtainStyledAttributes(attrs, AppConstants.Styleable.TitleIndicator);
        int color = a.getColor(6, 0xffffc445);
        mTextColor = a.getColorStateList(2);
        normalTextSize = a.getDimension(3, 0);
        selectedTextSize = a.getDimension(4, normalTextSize);
        strokeWidth = a.getDimension(5, 4);
        bottomMargin = a.getDimension(7, 10);

        initPaints(strokeWidth, color);
        // Recycled only after every value has been read, because a recycled TypedArray must not be
        // used again.
        a.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        float offset = 0;
        if (tabCount != 0) {
            tabWidth = getWidth()/tabCount;
            // This is integer arithmetic. Take width 900, three tabs, margin 0, selectedIndex 1
            // and scrollOffset 1200: offset is (1200 - 900) / 3 = 100, so the bar spans 400 to
            // 700. At scrollOffset 900 it sits exactly under tab 1.
            offset = (scrollOffset - (selectedIndex * (getWidth() +mViewPager.getPageMargin())))/tabCount;
        } else {
            // With no tabs the pager is not read, so this branch does not need bindTabs to have
            // run.
            tabWidth = getWidth();
            offset = scrollOffset;
        }

        Path path = indicatorPath;
        path.rewind();
        final float left =  selectedIndex * tabWidth + offset;
        final float right  = offset + ((selectedIndex + 1) * tabWidth);
        // 绘制底部指示器位置
        final float top = getHeight() - strokeWidth - bottomMargin;
        // The bar is bottomMargin tall and ends strokeWidth above the bottom edge. Height 100,
        // stroke 4 and margin 10 give 86 to 96, drawn one pixel lower at 87 to 97.
        final float bottom = getHeight() - strokeWidth;

        path.moveTo(left, top + 1);
        path.lineTo(right, top + 1);
        path.lineTo(right, bottom + 1);
        path.lineTo(left, bottom + 1);
        path.close();

        canvas.drawPath(path, fillPaint);
    }

    /**
     * Falls back to "title " plus the index when tabs is null or too short; iconAt and
     * tipVisibleAt fall back to no icon and no tip in the same way.
     */
    private String titleAt(int index) {
        String title = "title " + index;
        if (tabs != null && tabs.size() > index) {
            title = tabs.get(index).getName();
        }
        return title;
    }

    private int iconAt(int index) {
        int icon = 0;
        if (tabs != null && tabs.size() > index) {
            icon = tabs.get(index).getIcon();
        }
        return icon;
    }

    private boolean tipVisibleAt(int index) {
        boolean visible = false;
        if (tabs != null && tabs.size() > index) {
            visible = tabs.get(index).selected;
        }
        return visible;
    }

    public void setScrollOffset(int scrollOffset) {
        this.scrollOffset = scrollOffset;
        invalidate();
    }

    /**
     * Does nothing when this tab is already selected, so a pager callback that reports the current
     * page does not redo the selection.
     */
    public synchronized void selectTab(int position) {
        if (selectedIndex != position) {
            setCurrentTab(position);
            invalidate();
        }
    }

    public void bindTabs(int defaultTabIndex, List<TabInfo> tabs, ViewPager mViewPager) {
        removeAllViews();
        // The new tabs are numbered from 0, and the old selection no longer names a tab.
        idCounter = 0;
        selectedIndex = 0;

        this.mViewPager = mViewPager;
        this.tabs = tabs;
        tabCount = tabs.size();
        for (int i = 0; i < tabCount; i++) {
            addTab(i, titleAt(i), iconAt(i), tipVisibleAt(i));
        }

        setCurrentTab(defaultTabIndex);
        invalidate();
    }

    protected void addTab(int index, String text, int icon, boolean tipVisible) {

        View tabView;

        // The first two tabs use one layout and every later tab uses the v2 layout.
        if (index < 2) {
            // Inflating against this parent without attaching gives the view LinearLayout params,
            // which the cast below depends on.
            tabView= mInflater.inflate(R.layout.title_flow_indicator, this, false);
        } else {
            tabView= mInflater.inflate(R.layout.title_flow_indicator_v2, this, false);
        }

        TextView titleText = (TextView) tabView.findViewById(R.id.tab_title);

        ImageView tipView = (ImageView)tabView.findViewById(R.id.tab_title_tips);
        if (mTextColor != null) {
            titleText.setTextColor(mTextColor);
        }

        if (normalTextSize > 0) {
            titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, normalTextSize);
        }

        titleText.setText(text);
        if (icon > 0) {
            // The icon is placed above the title text.
            titleText.setCompoundDrawablesWithIntrinsicBounds(0, icon, 0, 0);
        }

        if (tipVisible) {
            tipView.setVisibility(View.VISIBLE);
        } else {
            tipView.setVisibility(View.GONE);
        }

        tabView.setId(idBase + idCounter++);
        tabView.setOnClickListener(this);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)tabView.getLayoutParams();
        params.gravity = Gravity.CENTER_VERTICAL;
        addView(tabView);
    }

    /**
     * Changes only the index: no tab view, pager state or redraw is updated.
     */
    public void setDisplayedPage(int position) {
        this.selectedIndex = position;
    }

    public void setChangeOnClick(boolean changeOnClick) {
        this.changeOnClick = changeOnClick;
    }

    public boolean getChangeOnClick() {
        return changeOnClick;
    }

    @Override
    public void onClick(View v) {
        // The id minus idBase is the tab index; setCurrentTab ignores any result outside the child
        // range.
        setCurrentTab(v.getId() - idBase);
    }

    /**
     * Counts child views, which bindTabs keeps equal to tabCount.
     */
    public int getTabCount() {
        return getChildCount();
    }

    public synchronized void setCurrentTab(int position) {
        // Out-of-range positions are ignored, including every position when there are no tabs.
        if (position < 0 || position >= getTabCount())
            return;

        View oldTab = this.getChildAt(selectedIndex);
        oldTab.setSelected(false);
        updateTabTextSize(oldTab, false);

        this.selectedIndex = position;
        View newTab = this.getChildAt(selectedIndex);
        newTab.setSelected(true);
        updateTabTextSize(newTab, true);

        ImageView tipView = (ImageView)newTab.findViewById(R.id.tab_title_tips);
        tipView.setVisibility(GONE);

        // Moving the pager here keeps pager and strip in step when a selection starts from a click
        // or from focus.
        mViewPager.setCurrentItem(selectedIndex);
        invalidate();
    }

    private void updateTabTextSize(View tabView, boolean select) {

        TextView titleView = (TextView) tabView.findViewById(R.id.tab_title);
        float textSize = select ? selectedTextSize : normalTextSize;
        // Without a text size attribute the layout's own size stays, as in addTab.
        if (textSize > 0) {
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Focus on the strip itself is passed down to the selected tab. Focus reported for one of
        // the tab views selects that tab.
        if (v == this && hasFocus && getTabCount() > 0) {
            getChildAt(selectedIndex).requestFocus();
        } else if (hasFocus) {
            int i = 0;
            int numTabs = getTabCount();
            while (i < numTabs) {
                if (getChildAt(i) == v) {
                    setCurrentTab(i);
                    return;
                }
                i++;
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // 按已选中的页恢复指示器偏移
        if (scrollOffset == 0 && selectedIndex != 0) {
            // For example, width 900, margin 0 and selectedIndex 2 give 1800, which onDraw turns
            // back into an offset of 0 under tab 2.
            scrollOffset = (getWidth() +  mViewPager.getPageMargin()) * selectedIndex;
        }
    }
}
