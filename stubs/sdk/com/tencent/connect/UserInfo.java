// Stand-in for the QQ SDK's profile request: no QQ here; the request ends as cancelled.
package com.tencent.connect;

import android.content.Context;

import com.tencent.connect.auth.QQToken;
import com.tencent.open.utils.ThreadManager;
import com.tencent.tauth.IUiListener;

public class UserInfo {
	public UserInfo(Context context, QQToken token) {
	}

	public void getUserInfo(final IUiListener listener) {
		ThreadManager.getMainHandler().post(new Runnable() {
			public void run() {
				listener.onCancel();
			}
		});
	}
}
