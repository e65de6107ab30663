/*
 * Reads the Wi-Fi MAC address and BSSID from the WifiManager's connection info, reached through
 * DeviceInfo's activity. The MAC is fetched once and then kept, while the BSSID is read again on
 * every call. "N/A" marks a connection info without a value.
 */
package com.fentenix.device;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

public class WifiAddress {

	/**
	 * volatile so the double-checked read in getMacAddress sees the value stored under the lock.
	 */
	private volatile static String macAddress = null, bssid = null;

	// Returns the current WifiInfo, or the given fallback when none is available
	private static Object resolveWifiInfo(Object fallback) {
		WifiManager wifiManager = (WifiManager)DeviceInfo.getSystemService(Context.WIFI_SERVICE);
		if (wifiManager != null) {
			WifiInfo wifiInfo = null;
			try {
				wifiInfo = wifiManager.getConnectionInfo();
			} catch (Exception e) {
				wifiInfo = null;
			}
			fallback = wifiInfo != null ? wifiInfo : fallback;
		}
		return fallback;
	}

	public static String getBssid() {
		Object result = null;
		synchronized (WifiAddress.class) {
			Object wifiInfo = resolveWifiInfo("N/A");
			// The identity check against the same "N/A" literal passed as fallback detects a
			// missing WifiInfo; in that case the result stays null.
			if (wifiInfo != "N/A") {
				result = ((WifiInfo) wifiInfo).getBSSID();
				if (result == null) {
					result = "N/A";
				}

			}
			bssid = (String) result;
		}
		return (String) result;
	}
	
	public static String getMacAddress()
	{
		// Fetched once under the class lock; if no WifiManager is available, null is stored and
		// the next call tries again.
		if(macAddress == null){
			synchronized(WifiAddress.class){
				if(macAddress == null)
					fetchMacAddress();
			}
		}
		
		// Placeholder values are reported as null but stay stored, so later calls also return null
		// without fetching again.
		if("N/A".equals(macAddress) 
				|| "00:00:00:00:00:00".equals(macAddress)
				|| "FF:FF:FF:FF:FF:FF".equalsIgnoreCase(macAddress))
			return null;
			
		return macAddress;
	}

	private static String fetchMacAddress() {
		Object result = null;
		// Re-entrant: getMacAddress already holds this same lock when it calls here.
		synchronized (WifiAddress.class) {
			Object wifiInfo = resolveWifiInfo("N/A");
			if (wifiInfo != "N/A") {
				result = ((WifiInfo) wifiInfo).getMacAddress();
				if (result == null) {
					result = "N/A";
				}

			}
			macAddress = (String) result;
		}
		return (String) result;
	}
}
