package com.melnoto.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;

import com.melnoto.R;

import java.lang.reflect.Field;

public class DateSelectDialog extends AlertDialog implements
		DialogInterface.OnClickListener, DatePicker.OnDateChangedListener {

	private final DatePicker datePicker;
	private final DateSetListener listener;

	public interface DateSetListener {

		/**
		 * @param view
		 *            The view associated with this listener.
		 * @param year
		 *            The year that was set.
		 * @param monthOfYear
		 *            The month that was set (0-11).
		 * @param dayOfMonth
		 *            The day of the month that was set.
		 */
		void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth);
	}

	public DateSelectDialog(Context context, int theme,
			DateSetListener callBack, int year, int monthOfYear, int dayOfMonth) {
		this(context, 0, callBack, year, monthOfYear, dayOfMonth, true);
	}

	/**
	 * @param context
	 *            The context the dialog is to run in.
	 * @param callBack
	 *            How the parent is notified that the date is set.
	 * @param year
	 *            The initial year of the dialog.
	 * @param monthOfYear
	 *            The initial month of the dialog.
	 * @param dayOfMonth
	 *            The initial day of the dialog.
	 */
	public DateSelectDialog(Context context, int theme,
			DateSetListener callBack, int year, int monthOfYear,
			int dayOfMonth, boolean isShowDay) {
		super(context, theme);

		listener = callBack;
		Context themeContext = getContext();
		setButton(BUTTON_POSITIVE, "确 定", this);
		setButton(BUTTON_NEGATIVE, "取 消", this);
		setIcon(0);

		LayoutInflater inflater = (LayoutInflater) themeContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.date_picker_dialog, null);
		setView(view);

		datePicker = (DatePicker) view.findViewById(R.id.datePickerStart);
		datePicker.init(year, monthOfYear, dayOfMonth, this);
		datePicker.setCalendarViewShown(false);
		// 隐藏日
		if (!isShowDay) {
			Logger.logError("隐藏日");
			hideDayField(datePicker);
		}
	}

	/**
	 * 隐藏datepicker-》日的输入栏
	 */
	private void hideDayField(DatePicker mDatePicker) {

		Field[] datePickerFields = mDatePicker.getClass()
				.getDeclaredFields();
		Logger.logError("月1：" + datePickerFields[0].getName());
		for (Field datePickerField : datePickerFields) {
			if ("mDaySpinner".equals(datePickerField.getName())) {
				Logger.logError("月");
				datePickerField.setAccessible(true);
				Object dayPicker = new Object();
				try {
					dayPicker = datePickerField.get(mDatePicker);
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				}
				((View) dayPicker).setVisibility(View.GONE);
			}
		}

	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (which == BUTTON_POSITIVE) {
			confirmDate();
		}
	}

	@Override
	public void onDateChanged(DatePicker view, int year, int monthOfYear,
			int dayOfMonth) {
		int viewId = view.getId();
		switch (viewId) {
		case R.id.datePickerStart:
			datePicker.init(year, monthOfYear, dayOfMonth, this);
			break;

		default:
			break;
		}
	}

	// 确定
	private void confirmDate() {
		if (listener != null) {
			datePicker.clearFocus();
			listener.onDateSet(datePicker, datePicker.getYear(),
					datePicker.getMonth(), datePicker.getDayOfMonth());
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public Bundle onSaveInstanceState() {
		Bundle state = super.onSaveInstanceState();
		state.putInt("start_year", datePicker.getYear());
		state.putInt("start_month", datePicker.getMonth());
		state.putInt("start_day", datePicker.getDayOfMonth());
		return state;
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		int startYear = savedInstanceState.getInt("start_year");
		int startMonth = savedInstanceState.getInt("start_month");
		int startDay = savedInstanceState.getInt("start_day");
		datePicker.init(startYear, startMonth, startDay, this);
	}

}
