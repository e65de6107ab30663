/*
 * Shows an update prompt over the given activity. The positive button fires an ACTION_VIEW intent
 * for the download link, and the negative button has no listener, so it only closes the dialog.
 */
package com.melnoto.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * 版本更新提示框：显示更新说明，确定后用浏览器打开安装包地址下载
 */
public class UpdateDialog {
	private Activity mActivity;

	public UpdateDialog(Activity activity) {
		this.mActivity = activity;
	}

	public void show(String text, final String apkUrl) {
		new AlertDialog.Builder(mActivity)
				.setTitle("发现新版本")
				.setMessage(text)
				.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// startActivity throws ActivityNotFoundException when no installed app can
						// handle a view intent for this URI.
						mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(apkUrl)));
					}
				})
				.setNegativeButton("以后再说", null)
				.show();
	}
}
