/*
 * A month calendar view that flips between two prebuilt pages, each a weekday header above a
 * 6-by-7 grid of day cells, and moves by one month on a horizontal fling. refreshDays fills the
 * current page's cells with the tail of the previous month, the shown month and the head of the
 * next, and stores each cell's yyyy-MM-dd string in dateGrid. Click callbacks, sign marks from
 * markSigned and backgrounds from dayBgColorMap are all keyed on those strings. Month changes swap
 * currentPage before refreshing, so the hidden page is filled and then flipped in with an
 * animation. Dates use java.util.Date fields: years since 1900 and 0-based months.
 */
package com.melnoto.util;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.melnoto.R;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SignCalendar extends ViewFlipper implements GestureDetector.OnGestureListener {

	private LinearLayout pageFirst;
	private LinearLayout pageSecond;
	/**
	 * This is the page that refreshDays writes and getDayLayout reads. It has to match the child
	 * the flipper shows after each flip.
	 */
	private LinearLayout currentPage;

	/**
	 * Holds the full four-digit year, next to a 0-based month where 0 is January. Month changes
	 * update both and then rebuild calendarDate from them.
	 */
	private int calendarYear;
	private int calendarMonth;

	private int weekRows = 6;
	private int dayColumns = 7;
	/**
	 * One grid is shared by both pages and holds the date string of each cell of the page
	 * refreshed last. The click listener reads it by row and column.
	 */
	private String[][] dateGrid = new String[weekRows][dayColumns];
	/**
	 * Always the first of the shown month, so getDay gives the weekday of the 1st.
	 */
	private Date calendarDate;

	/**
	 * The header starts on Sunday to match Date.getDay, where 0 is Sunday.
	 */
	private String[] weekdayNames = { "日", "一", "二", "三", "四", "五", "六" };
	/**
	 * Drives the highlight of today. Replacing it through setThisday takes effect on the next
	 * refresh.
	 */
	private Date today = new Date();
	private OnCalendarClickListener onCalendarClickListener;
	private OnCalendarDateChangedListener onCalendarDateChangedListener;

	private Animation animLeftIn;
	private Animation animLeftOut;
	private Animation animRightIn;
	private Animation animRightOut;

	private GestureDetector gestureDetector;

	public static final int colorWhite = Color.parseColor("#FFFFFF");
	public static final int colorDividerLine = Color.parseColor("#E7E7E7");
	public static final int colorDividerLight= Color.parseColor("#FFE4E4E4");
	public static final int colorBlack = Color.parseColor("#000000");
	public static final int colorGrayText = Color.parseColor("#ff999999");
	public static final int colorRed = Color.parseColor("#CD2836");
	public static final int colorLightGray = Color.parseColor("#ffcccccc");
	public static final int colorBackground = Color.parseColor("#E7E7E7");
	
	/**
	 * Maps a date string to the marker image resource drawn in that cell's corner.
	 */
	private Map<String, Integer> signedDays = new HashMap<String, Integer>();
	/**
	 * Maps a date string to a resource id that is passed to setBackgroundResource for that day's
	 * label.
	 */
	private Map<String, Integer> dayBgColorMap = new HashMap<String, Integer>();

	public SignCalendar(Context context) {
		super(context);
		init();
	}

	public SignCalendar(Context context, AttributeSet attrs) {
		super(context,attrs);
		init();
	}

	/**
	 * 签到标记尺寸的基准值.
	 * */
	private float tbDimension;
	/**
	 * Order matters: the pages must exist and hold their built layouts, and calendarDate must be
	 * set, before refreshDays walks the grid of currentPage.
	 */
	private void init() {

		setBackgroundColor(SignCalendar.colorBackground);

		gestureDetector = new GestureDetector(getContext(), this);

		animLeftIn = AnimationUtils.loadAnimation(getContext(),
				R.anim.push_left_in);
		animLeftOut = AnimationUtils.loadAnimation(getContext(),
				R.anim.push_left_out);
		animRightIn = AnimationUtils.loadAnimation(getContext(),
				R.anim.push_right_in);
		animRightOut = AnimationUtils.loadAnimation(getContext(),
				R.anim.push_right_out);

		pageFirst = new LinearLayout(getContext());
		pageFirst.setOrientation(LinearLayout.VERTICAL);
		pageFirst.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));

		pageSecond = new LinearLayout(getContext());
		pageSecond.setOrientation(LinearLayout.VERTICAL);
		pageSecond.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));

		// ViewFlipper shows its first child initially, so pageFirst is the visible page.
		currentPage = pageFirst;
		this.addView(pageFirst);
		this.addView(pageSecond);

		buildPageLayout(pageFirst);
		buildPageLayout(pageSecond);

		// getYear counts from 1900, so adding 1900 gives the full year.
		calendarYear = today.getYear() + 1900;
		calendarMonth = today.getMonth();
		calendarDate = new Date(calendarYear - 1900, calendarMonth, 1);

		refreshDays();
	}

	/**
	 * Child 0 of each page is the header row and child 1 is the grid container with 6 rows of 7
	 * RelativeLayout cells. getDayLayout and the click listener both depend on this nesting.
	 */
	private void buildPageLayout(LinearLayout pager) {

		LinearLayout monthLayout = new LinearLayout(getContext());
		monthLayout.setBackgroundColor(colorDividerLine);
		monthLayout.setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout.LayoutParams monthParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		monthParams.weight = 0.5f;
		// Read again on every page build and used by updateSignMark to size the sign marker.
		tbDimension = getResources().getDimension(R.dimen.historyscore_tb);
		monthLayout.setLayoutParams(monthParams);
		pager.addView(monthLayout);

		for (int i = 0; i < dayColumns; i++) {
			TextView tv = new TextView(getContext());
			tv.setGravity(Gravity.CENTER);
			tv.setPadding(0, 10, 0, 10);
			tv.setText(weekdayNames[i]);
			tv.setTextColor(Color.BLACK);
			// Zero width with equal weight splits the row evenly into 7 columns.
			LinearLayout.LayoutParams tvParams = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT);
			tvParams.weight = 1;
			tv.setLayoutParams(tvParams);
			monthLayout.addView(tv);
		}

		LinearLayout secondPageInside = new LinearLayout(getContext());
		secondPageInside.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, 0);
		lp2.weight = 7.0f;
		secondPageInside.setLayoutParams(lp2);
		pager.addView(secondPageInside);

		for (int week = 0; week < weekRows; week++) {
			LinearLayout weekLayout = new LinearLayout(getContext());
			weekLayout.setOrientation(LinearLayout.HORIZONTAL);
			weekLayout.setGravity(Gravity.CENTER);
			LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, 0);
			llp.weight = 1.0f;
			weekLayout.setLayoutParams(llp);
			secondPageInside.addView(weekLayout);

			for (int day = 0; day < dayColumns; day++) {
				@SuppressWarnings("deprecation")
				RelativeLayout dayLayout = new RelativeLayout(getContext());
				dayLayout.setGravity(Gravity.CENTER);
				LinearLayout.LayoutParams llp2 = new LinearLayout.LayoutParams(
						0, LayoutParams.MATCH_PARENT);
				llp2.weight = 1.0f;
				dayLayout.setLayoutParams(llp2);
				dayLayout.setBackgroundResource(R.drawable.calendar_day_bg);
				dayLayout.setClickable(true);

				weekLayout.addView(dayLayout);

				// The cell's row and column are found from its position among its siblings at
				// click time, so one listener shape serves every cell. The reported date may
				// belong to the previous or the next month.
				dayLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// 点击日期
						ViewGroup weekLayout = (ViewGroup) v.getParent();
						int currentDay = 0;
						for (int i = 0; i < weekLayout.getChildCount(); i++) {
							if (v.equals(weekLayout.getChildAt(i))) {
								currentDay = i;
								break;
							}
						}

						ViewGroup secondPageInside = (ViewGroup) weekLayout.getParent();
						int currentWeek = 0;
						for (int i = 0; i < secondPageInside.getChildCount(); i++) {
							if (weekLayout.equals(secondPageInside.getChildAt(i))) {
								currentWeek = i;
								break;
							}
						}

						if (onCalendarClickListener != null) {
							onCalendarClickListener.onDayClick(currentWeek,currentDay,
									dateGrid[currentWeek][currentDay]);
						}
					}
				});
			}
		}
	}

	/**
	 * Fills all 42 cells of currentPage, reusing each cell's TextView at child 0 and keeping any
	 * sign mark at child 1. Even a 31-day month starting on Saturday needs only 6 + 31 = 37 cells,
	 * so the grid always holds the whole month.
	 */
	private void refreshDays() {
		// 0 is Sunday, so this is also the number of leading cells taken from the previous month.
		int startDayOfWeek = calendarDate.getDay();
		int numberDay = 1;
		int numberNextDay = 1;
		int daysInLastMonth;
		int daysInLastMonthIndex;
		int daysInThisMonth = getDaysInMonth(calendarDate.getYear(),
				calendarDate.getMonth());

		for (int week = 0; week < weekRows; week++) {
			for (int day = 0; day < dayColumns; day++) {

				// Runs once, at the first cell, and fills the whole leading run of the first row.
				if ((week == 0) && (day == 0) && startDayOfWeek != 0) {
					// 获取上一个月有多少天
					if (calendarDate.getMonth() == 0) {
						// January borrows its leading days from December of the year before.
						daysInLastMonth = getDaysInMonth(
								calendarDate.getYear() - 1, 11);
					} else {
						daysInLastMonth = getDaysInMonth(calendarDate.getYear(),
								calendarDate.getMonth() - 1);
					}
					// This is the first leading day shown. For example, a 31-day previous month
					// with the 1st on Wednesday (3) gives 29, so cells 0 to 2 show 29, 30 and 31.
					daysInLastMonthIndex = daysInLastMonth - startDayOfWeek + 1;

					for (int i = 0; i < startDayOfWeek; i++) {
						// 将格子刷新为我们自定义的布局
						RelativeLayout dayLayout = getDayLayout(0, i);
						dayLayout.setGravity(Gravity.CENTER);
						TextView tv;
						// The label is created on the first refresh and reused afterwards.
						if (dayLayout.getChildCount() > 0) {
							tv = (TextView) dayLayout.getChildAt(0);
						} else {
							LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
									LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
							tv = new TextView(getContext());
							tv.setLayoutParams(llp);
							tv.setGravity(Gravity.CENTER);
							dayLayout.addView(tv);
						}

						tv.setText(Integer.toString(daysInLastMonthIndex));
						tv.setTextColor(SignCalendar.colorGrayText);

						if (calendarDate.getMonth() == 0) {
							dateGrid[week][i] = format(new Date(
									calendarDate.getYear() - 1, 11,
									daysInLastMonthIndex));
						} else {
							dateGrid[week][i] = format(new Date(
									calendarDate.getYear(),
									calendarDate.getMonth() - 1,
									daysInLastMonthIndex));
						}
						// Leading days get a background only from dayBgColorMap; otherwise they
						// are transparent.
						if(dayBgColorMap.get(dateGrid[week][i])!=null){
							tv.setBackgroundResource(dayBgColorMap.get(dateGrid[week][i]));
						}else{
							tv.setBackgroundColor(Color.TRANSPARENT);
						}
						daysInLastMonthIndex++;
						
						updateSignMark(dayLayout, week, i);
					}
					// The loop's day++ then resumes at the column of the 1st.
					day = startDayOfWeek - 1;
				} else {
					RelativeLayout dayLayout = getDayLayout(week, day);
					dayLayout.setGravity(Gravity.CENTER);
					TextView tv;

					if (dayLayout.getChildCount() > 0) {
						tv = (TextView) dayLayout.getChildAt(0);
					} else {
						LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
								LayoutParams.MATCH_PARENT,
								LayoutParams.MATCH_PARENT);
						tv = new TextView(getContext());
						tv.setLayoutParams(llp);
						tv.setGravity(Gravity.CENTER);
						dayLayout.addView(tv);
					}

					// numberDay walks through the shown month. Once it passes the last day, the
					// remaining cells take the next month's days from numberNextDay.
					if (numberDay <= daysInThisMonth) {
						dateGrid[week][day] = format(new Date(
								calendarDate.getYear(),
								calendarDate.getMonth(), numberDay));
						tv.setText(Integer.toString(numberDay));
						// Today's cell gets white text on the highlight background.
						if(today.getDate() == numberDay&&today.getMonth() == calendarDate.getMonth()&&today.getYear() == calendarDate.getYear()){
							tv.setTextColor(Color.WHITE);
							tv.setBackgroundResource(R.color.color_sgin_day_bgs);
						}else if(today.getMonth() == calendarDate.getMonth()&&today.getYear() == calendarDate.getYear()){
							// Other days of today's month get black text.
							tv.setTextColor(SignCalendar.colorBlack);
							tv.setBackgroundResource(R.color.color_sgin_day_bg);
						}else if(today.getDate() == numberDay){
							// In months other than today's, this branch compares only the
							// day-of-month number and gives that cell the highlight background
							// with gray text.
							tv.setTextColor(SignCalendar.colorGrayText);
							tv.setBackgroundResource(R.color.color_sgin_day_bgs);
						}else{
							tv.setTextColor(SignCalendar.colorGrayText);
							tv.setBackgroundResource(R.color.color_sgin_day_bg);
						}
						// A dayBgColorMap entry overrides the colors chosen above and switches the
						// text to white.
						if(dayBgColorMap.get(dateGrid[week][day])!=null){
							tv.setTextColor(Color.WHITE);
							tv.setBackgroundResource(dayBgColorMap.get(dateGrid[week][day]));
						}
						
						numberDay++;
						
						updateSignMark(dayLayout, week, day);
					} else {

						// 此处是用于处理下月的显示

						if (calendarDate.getMonth() == 11) {
							// December rolls over to January of the next year.
							dateGrid[week][day] = format(new Date(
									calendarDate.getYear() + 1, 0,
									numberNextDay));
						} else {
							dateGrid[week][day] = format(new Date(
									calendarDate.getYear(),
									calendarDate.getMonth() + 1,
									numberNextDay));
						}

						tv.setText(Integer.toString(numberNextDay));
						tv.setTextColor(SignCalendar.colorGrayText);
						// Trailing days are cleared to transparent when dayBgColorMap has no entry
						// for them.
						if(dayBgColorMap.get(dateGrid[week][day])==null){
							tv.setBackgroundColor(Color.TRANSPARENT);
						}
						
						numberNextDay++;
						updateSignMark(dayLayout, week, day);
					}
				}
			}
		}
	}

	/**
	 * currentPage flips before refreshDays so that the hidden page is the one filled. With two
	 * children, showNext always lands on that page.
	 */
	public synchronized void nextMonth() {
		if (currentPage == pageFirst) {
			currentPage = pageSecond;
		} else {
			currentPage = pageFirst;
		}

		this.setInAnimation(animLeftIn);
		this.setOutAnimation(animLeftOut);

		// Month 11 rolls over to 0 and the year advances.
		if (calendarMonth == 11) {
			calendarYear = calendarYear + 1;
			calendarMonth = 0;
		} else {
			calendarMonth = calendarMonth + 1;
		}

		calendarDate = new Date(calendarYear - 1900, calendarMonth, 1);
		refreshDays();

		this.showNext();

		// The month passed is 1-based, so index 0 is reported as 1.
		if (onCalendarDateChangedListener != null) {
			onCalendarDateChangedListener.onDateChanged(calendarYear,
					calendarMonth + 1);
		}
	}

	/**
	 * Mirrors nextMonth with right-side animations. With two pages, showPrevious also shows the
	 * other page, the one just refreshed.
	 */
	public synchronized void previousMonth() {
		if (currentPage == pageFirst) {
			currentPage = pageSecond;
		} else {
			currentPage = pageFirst;
		}

		this.setInAnimation(animRightIn);
		this.setOutAnimation(animRightOut);

		if (calendarMonth == 0) {
			calendarYear = calendarYear - 1;
			calendarMonth = 11;
		} else {
			calendarMonth = calendarMonth - 1;
		}

		calendarDate = new Date(calendarYear - 1900, calendarMonth, 1);
		refreshDays();

		this.showPrevious();

		if (onCalendarDateChangedListener != null) {
			onCalendarDateChangedListener.onDateChanged(calendarYear,
					calendarMonth + 1);
		}

	}

	/**
	 * Derived from calendarDate, so it equals calendarYear.
	 */
	public int getCalendarYear() {
		return calendarDate.getYear() + 1900;
	}
	
	public int getCalendarMonth() {
		return calendarDate.getMonth() + 1;
	}

	/**
	 * Always returns 1, because every assignment of calendarDate uses the 1st.
	 */
	public int getCalendarDay() {
		return calendarDate.getDate();
	}

	/**
	 * 给某个日期做标记，是否签到.
	 * */
	public void markSigned(List<String> dates,int markRes) {
		// Adds or overwrites entries without dropping earlier ones, then redraws so the marks show
		// at once.
		for(int i =0 ; i< dates.size();i++){
			signedDays.put(dates.get(i), markRes);
		}
		refreshDays();
	}
	/**
	 * Does not redraw; the cleared marks and backgrounds disappear on the next refreshDays.
	 */
	public void clearAll() {
		signedDays.clear();
		dayBgColorMap.clear();
	}

	/**
	 * Cell child 0 is the label and child 1 the optional marker, so the child count tells whether
	 * a marker already exists.
	 */
	private void updateSignMark(RelativeLayout dayLayout,int week, int day){
		int count = dayLayout.getChildCount();
		if(signedDays.get(dateGrid[week][day])!=null){
			// An existing marker is left untouched, so its image is not updated to a newer
			// resource for the same date.
			if(count<2){
				//这里控制已签到 对号的大小.
				RelativeLayout.LayoutParams llp = new RelativeLayout.LayoutParams((int)(2*tbDimension), (int)(2*tbDimension));
				llp.setMargins(0, 0, 1, 1);
				llp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM); 
				llp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				ImageView iv = new ImageView(getContext());
				iv.setImageResource(signedDays.get(dateGrid[week][day]));
				iv.setLayoutParams(llp);
				iv.setBackgroundResource(R.drawable.sign_check);
				dayLayout.addView(iv);
			}
		}else{
			// Cells are reused across months, so a marker left from the previous month is removed
			// when the new date is not marked.
			if(count>1){
				dayLayout.removeView(dayLayout.getChildAt(1));
			}
		}
	}
	
	/**
	 * 获取某年某月有多少天.
	 * */
	private int getDaysInMonth(int iYear, int iMonth) {
		// Takes a Date-style year counted from 1900 and a 0-based month, since refreshDays passes
		// the Date getters directly.
		Calendar calMonth = Calendar.getInstance();
		// clear resets every field, so the day defaults to 1 and the current time does not affect
		// the month chosen.
		calMonth.clear();
		calMonth.set(Calendar.YEAR, iYear + 1900);
		calMonth.set(Calendar.MONTH, iMonth);

		// For example, month 1 of a leap year gives 29.
		return calMonth.getActualMaximum(Calendar.DAY_OF_MONTH);
	}

	private RelativeLayout getDayLayout(int week, int day) {
		// Child 1 of a page is the grid container built by buildPageLayout.
		LinearLayout secondPageInside = (LinearLayout) currentPage.getChildAt(1);
		LinearLayout weekLayout = (LinearLayout) secondPageInside.getChildAt(week);
		RelativeLayout dayLayout = (RelativeLayout) weekLayout.getChildAt(day);
		return dayLayout;
	}

	/**
	 * 将日期格式化为0000-00-00格式的字符串.
	 * */
	private String format(Date date) {
		// For example, month index 2 and day 5 give -03-05, because months are stored 0-based.
		return padNumber(date.getYear() + 1900, 4) + "-"
				+ padNumber(date.getMonth() + 1, 2) + "-"
				+ padNumber(date.getDate(), 2);
	}

	/**
	 * Left-pads with zeros to 2 or 4 digits. Other lengths, and years of 1000 or more, come back
	 * unchanged.
	 */
	private static String padNumber(int number, int length) {

		String padded;
		if (length == 2) {

			if (number < 10) {
				padded = "0" + number;
			} else {
				padded = number + "";
			}

		} else if (length == 4) {

			if (number < 10) {
				padded = "000" + number;
			} else if (number < 100 && number > 10) {
				padded = "00" + number;
			} else if (number < 1000 && number > 100) {
				padded = "0" + number;
			} else {
				padded = number + "";
			}

		} else {
			padded = number + "";
		}

		return padded;

	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Feeding the detector before the children lets it see swipes that start on the clickable
		// day cells, which would otherwise take those events.
		if (gestureDetector != null && gestureDetector.onTouchEvent(ev)) {
			return true;
		} else {
			return super.dispatchTouchEvent(ev);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Handles touches that no child consumed, such as those on the header.
		return gestureDetector.onTouchEvent(event);
	}

	@Override
	public boolean onDown(MotionEvent e) {
		// Returning false means the detector does not claim the gesture at ACTION_DOWN, so the day
		// cells still receive the press.
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	// 该方法中实现了手势识别. 来确定左滑与右滑的动作
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// A drag of more than 200 px to the left shows the next month, and one of more than 200 px
		// to the right shows the previous month. For example, start x 500 and end x 250 give 250
		// and move forward. Vertical motion and speed are ignored.
		if (e1.getX() - e2.getX() > 200) {
			nextMonth();
		} else if (e1.getX() - e2.getX() < -200) {
			previousMonth();
		}
		// Returning false lets dispatchTouchEvent pass the event on to normal dispatch.
		return false;
	}

	public OnCalendarClickListener getOnCalendarClickListener() {
		return this.onCalendarClickListener;
	}
	
	public void setOnCalendarClickListener(OnCalendarClickListener onCalendarClickListener){
		this.onCalendarClickListener = onCalendarClickListener;
	}

	public OnCalendarDateChangedListener getOnCalendarDateChangedListener() {
		return onCalendarDateChangedListener;
	}

	public void setOnCalendarDateChangedListener(
			OnCalendarDateChangedListener onCalendarDateChangedListener) {
		this.onCalendarDateChangedListener = onCalendarDateChangedListener;
	}

	/**
	 * week and col index into dateGrid, and date is that cell's yyyy-MM-dd string, which may lie
	 * outside the shown month.
	 */
	public static interface OnCalendarClickListener {
		public void onDayClick(int week,int col, String date);
	}

	/**
	 * month is 1-based.
	 */
	public static interface OnCalendarDateChangedListener {
		public void onDateChanged(int year, int month);
	}
	
	public Date getThisday() {
		return today;
	}

	/**
	 * Does not redraw; the new today is used on the next refresh.
	 */
	public void setThisday(Date today) {
		this.today = today;
	}
	
	public Map<String, Integer> getDayBgColorMap() {
		return dayBgColorMap;
	}

	/**
	 * Stores the caller's map itself, so later changes the caller makes to it show on the next
	 * refresh.
	 */
	public void setDayBgColorMap(Map<String, Integer> mapDayBgColor) {
		this.dayBgColorMap = mapDayBgColor;
	}
}
