/*
 * Checks whether a network is connected and whether given client apps are installed, by their
 * package names.
 */
package com.melnoto.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络和第三方客户端检测
 */
public class NetworkUtil {

	/**
	 * 当前是否有可用的网络连接
	 */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		// With no active network the manager returns null, which counts as not available.
		return info != null && info.isConnected();
	}

	/**
	 * 是否安装了微信
	 */
	public static boolean isWechatInstalled(Context context) {
		return isInstalled(context, "com.tencent.mm");
	}

	/**
	 * 是否安装了QQ
	 */
	public static boolean isQqInstalled(Context context) {
		return isInstalled(context, "com.tencent.mobileqq");
	}

	/**
	 * 是否安装了新浪微博
	 */
	public static boolean isSinaInstalled(Context context) {
		return isInstalled(context, "com.sina.weibo");
	}

	private static boolean isInstalled(Context context, String packageName) {
		try {
			// getPackageInfo throws NameNotFoundException for a package that is not installed, so
			// reaching the next line means it exists.
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}
