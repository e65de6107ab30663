/*
 * Sends the installed version code and package name to the update endpoint with a POST request,
 * and on a 200 reply parses the version info and opens UpdateDialog on the stored activity with
 * its description and url.
 */
package com.melnoto.util;

import android.app.Activity;
import android.content.pm.PackageManager;

import com.android.volley.Request;
import com.android.volley.Response;
import com.lib.android.volley.toolbox.StringParamsRequest;
import com.melnoto.APP;
import com.melnoto.model.LinkInfo;
import com.melnoto.network.RequestManager;

import java.util.HashMap;
import java.util.Map;

/**
 * 启动时静默检查新版本（System/androidUpdate），code 200 表示有更新并弹出 UpdateDialog，其他结果不提示
 */
public class UpdateChecker {
	private Activity mActivity;

	public UpdateChecker(Activity activity) {
		this.mActivity = activity;
	}

	public void checkUpdate() {
		// Stays -1 if the package lookup fails, and the request is still sent with that value.
		int versionCode = -1;
		try {
			versionCode = mActivity.getPackageManager().getPackageInfo(mActivity.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			Logger.logError(e.getMessage());
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("version", versionCode + "");
		params.put("package_name", APP.packageName);
		StringParamsRequest request = new StringParamsRequest(Request.Method.POST,
				"https://www.shop.example/index.php/api/System/androidUpdate", updateListener, null, params);
		RequestManager.getInstance().addRequest(request, this);
	}

	private Response.Listener<String> updateListener = new Response.Listener<String>() {
		@Override
		public void onResponse(String response) {
			if (JsonParser.getCode(response).equals("200")) {
				LinkInfo info = JsonParser.parseVersionInfo(response);
				new UpdateDialog(mActivity).show(info.desc, info.url);
			}
		}
	};
}
