/*
 * Reads the active connection from the platform ConnectivityManager and wraps it in a
 * NetworkState. The other queries each take a fresh snapshot through getNetworkState, so two calls
 * in a row may see different states.
 */
package com.fentenix.device;

import android.content.Context;
import android.net.ConnectivityManager;

/**
 * Current network facts through DeviceInfo's Activity; before init everything reads as
 * disconnected.
 */
public final class NetworkManager {
	public static NetworkState getNetworkState() {
		ConnectivityManager cm = (ConnectivityManager) DeviceInfo.getSystemService(Context.CONNECTIVITY_SERVICE);
		return NetworkState.fromNetworkInfo(cm != null ? cm.getActiveNetworkInfo() : null);
	}

	public static boolean isConnected() {
		return getNetworkState().isConnected();
	}

	public static boolean isMobile() {
		NetworkType type = getNetworkState().getType();
		// Only the two mobile types count, so WIFI, OTHERS and NONE all give false.
		return type == NetworkType.MOBILE_2G || type == NetworkType.MOBILE_3G;
	}

	public static String getMacAddress() {
		return WifiAddress.getMacAddress();
	}
}
