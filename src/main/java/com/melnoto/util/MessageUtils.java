/*
 * Shows a message as a short Toast on the given context.
 */
package com.melnoto.util;

import android.content.Context;
import android.widget.Toast;

/**
 * 提示信息
 */
public class MessageUtils {

	public static void showToast(Context context, String message) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}
}
