/*
 * EditText that carries a String-to-String map; getFriends returns the live map, so callers read
 * and change the instance the view holds.
 */
package com.melnoto.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

import java.util.HashMap;

public class RegexEditText extends EditText {
	private HashMap<String, String> friends = new HashMap<String, String>();

	public RegexEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RegexEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public HashMap<String, String> getFriends() {
		return friends;
	}
}
