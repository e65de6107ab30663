/*
 * Formats second-based timestamps into date and time strings, multiplying by 1000 because Date
 * takes milliseconds. Each call makes a new SimpleDateFormat, so it uses the default time zone and
 * locale and shares no formatter between threads.
 */
package com.melnoto.util;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 时间格式化，传入的时间都是以秒为单位的时间戳
 */
public class TimeFormatter {

	/**
	 * 例如 2016-05-01 12:30:45
	 */
	public String formatTime(long seconds) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(seconds * 1000));
	}

	/**
	 * 例如 2016-05-01 12:30
	 */
	public String formatDateTime(long seconds) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(seconds * 1000));
	}

	/**
	 * 开始时间，例如 05-01 12:30
	 */
	public String formatStartTime(long seconds) {
		return new SimpleDateFormat("MM-dd HH:mm").format(new Date(seconds * 1000));
	}

	/**
	 * 例如 05-01 12:30:45
	 */
	public String formatShortTime(long seconds) {
		return new SimpleDateFormat("MM-dd HH:mm:ss").format(new Date(seconds * 1000));
	}

	/**
	 * 当前时间，格式同 formatTime
	 */
	public String getCurrentTime() {
		// Uses the current time directly, so no seconds-to-milliseconds conversion is needed.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	/**
	 * 今天的日期，例如 2016-05-01
	 */
	public String getToday() {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
	}
}
