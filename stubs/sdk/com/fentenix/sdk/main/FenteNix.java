// Stand-in for the FenteNix pay SDK: this machine has no pay service; every payment answers
// unpaid (code 3, no signature) on the main thread, and nothing is ever paid.
package com.fentenix.sdk.main;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.fentenix.interfaces.callback.IPayResultCallback;

public final class FenteNix {
	public static void startPay(Activity activity, String orderInfo, final IPayResultCallback callback) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				callback.onPayResult(3, null, "unpaid");
			}
		});
	}
}
