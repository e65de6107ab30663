// Stand-in for a string helper from an outside SDK: only the emptiness test the app calls.
package com.ta.utdid2.android.utils;

public final class StringUtils {
	public static boolean isEmpty(String text) {
		return text == null || text.length() == 0;
	}
}
