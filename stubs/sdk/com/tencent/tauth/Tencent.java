// Stand-in for the QQ SDK's entry point: this machine has no QQ; sign-in and sharing end as if the
// user cancelled (onCancel on the main thread), and nothing is sent anywhere.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.connect.auth.QQToken;
import com.tencent.open.utils.ThreadManager;

public class Tencent {
	private String openId;

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent();
	}

	public int login(Activity activity, String scope, IUiListener listener) {
		cancel(listener);
		return 0;
	}

	public void setAccessToken(String token, String expiresIn) {
	}

	public void setOpenId(String openId) {
		this.openId = openId;
	}

	public String getOpenId() {
		return openId;
	}

	public QQToken getQQToken() {
		return new QQToken();
	}

	public static boolean handleResultData(Intent data, IUiListener listener) {
		return false;
	}

	public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
		cancel(listener);
	}

	/** Calls listener.onCancel() later on the main thread. */
	private static void cancel(final IUiListener listener) {
		ThreadManager.getMainHandler().post(new Runnable() {
			public void run() {
				listener.onCancel();
			}
		});
	}
}
