/*
 * Looks up a value in the application's manifest meta-data by key and returns it as text.
 */
package com.melnoto.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * 渠道号：读取 AndroidManifest 中 application 的 meta-data
 */
public class ChannelUtil {

	/**
	 * @param key meta-data 的名字
	 * @return 渠道号，没有配置时返回空字符串
	 */
	public static String getChannel(Context context, String key) {
		try {
			ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			if (appInfo.metaData != null) {
				Object channel = appInfo.metaData.get(key);
				if (channel != null) {
					// toString lets a meta-data value stored as a number come back as its digits.
					return channel.toString();
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// Reached when meta-data is absent, the key is missing or the package lookup fails;
		// callers get an empty string rather than null.
		return "";
	}
}
