/*
 * Android Handler that keeps the Context given at construction in a package-visible field.
 */
package com.melnoto.util;

import android.content.Context;
import android.os.Handler;

public class ContextHandler extends Handler {
	Context context;

	public ContextHandler(Context context) {
		this.context = context;

	}

}
