/*
 * Writes error-level Android log lines under the fixed tag YYG.
 */
package com.melnoto.util;

import android.util.Log;

/** 打印log */
public class Logger {

	public static void logError(String value) {
		Log.e("YYG", value);
	}

}
