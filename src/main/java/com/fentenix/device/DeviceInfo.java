/*
 * Holds process-wide device, network and environment facts, looked up through the Activity stored
 * by init. Most getters compute a value once and keep it in a public static field, so later calls
 * return that first value even if conditions change; a field left null is computed again on the
 * next call. getDeviceType, getResolution and the location lookups need init first, while the
 * simpler accessors return null or an empty value without it. Network details come from
 * NetworkManager and WifiAddress, disk figures from ExternalStorage and DiskSpace, and the device
 * hash combines IMEI, Android ID and Wi-Fi MAC through IdEncoder.
 */
package com.fentenix.device;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;
import java.util.UUID;

import org.json.JSONObject;

import com.fentenix.device.util.IdEncoder;

public final class DeviceInfo {

	/**
	 * Set only by init; every context-dependent lookup here, and in WifiAddress and
	 * LocationTracker through getSystemService, depends on it.
	 */
	private static Activity currentActivity;
	public static String logTag;
	/**
	 * Keeps the last fix obtained, so getLastLocation returns the previous value when permissions
	 * are missing or the lookup throws.
	 */
	private static Location sLocation;
	private static boolean isDebug;
	/**
	 * Null until init runs; each init call replaces it with a new random UUID, so initializing
	 * again starts a new session.
	 */
	public static String sessionId;
	static {
		logTag = "Global";
		isDebug = false;
		sessionId = null;
		new LocationTracker();
	}
	
	/**
	 * Returns null rather than throwing before init, so callers must handle a null manager.
	 */
	public static final Object getSystemService(String name) {
		return currentActivity != null ? currentActivity
				.getSystemService(name) : null;
	}
	
	/**
	 * The debug flag comes from the manifest's debuggable bit, and any failure reading it leaves
	 * debug off; only after that are isInited and the new session id set.
	 */
	public static final void init(Activity activity) {
		currentActivity = activity;

		try {
			ApplicationInfo appInfo = activity.getApplicationInfo();
			isDebug = (appInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
			if (isDebug)
				Log.w("Global", "HEY MAN!! DEBUG is ON");
		} catch (Exception e) {
			isDebug = false;
		}
		isInited = true;
		sessionId = UUID.randomUUID().toString();
	}
	
	/**
	 * Stores the current epoch milliseconds in a multi-process preferences file so other processes
	 * of the app can read it; commit writes synchronously, and nothing happens before init.
	 */
	public static void saveStatisticsTime(){
		if(currentActivity != null){
			SharedPreferences prefs = currentActivity.getSharedPreferences("statistics_soft_list_time", Activity.MODE_MULTI_PROCESS);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putLong("statistics_soft_list_time", System.currentTimeMillis());
			editor.commit();
		}
	}
	
	/**
	 * Gives 0 before init or when no time was ever saved.
	 */
	public static long getStatisticsTime(){
		Long lastTime = 0L;
		if(currentActivity != null){
			lastTime = currentActivity.getSharedPreferences("statistics_soft_list_time", Activity.MODE_MULTI_PROCESS).getLong("statistics_soft_list_time", 0L);
		}
		return lastTime;
	}
	
	public static final String getPackageName()
	{
		return currentActivity != null ? currentActivity.getPackageName() : null;
	}
	
	/**
	 * Logs an error but still returns null when init has not run.
	 */
	public static final Activity getActivity() {
		if (currentActivity == null)
			Log.e(logTag, "Global's Context is NULL");

		return currentActivity;
	}

	public static final Looper getMainLooper() {
		return currentActivity != null ? currentActivity.getMainLooper() : null;
	}

	public static final File getFilesDir() {
		return currentActivity != null ? currentActivity.getFilesDir() : null;
	}

	public static String address;
	public static String deviceId;

	// IPv4 address of the wlan0 interface, cached after the first hit
	private static String getLocalIp() {
		// Once found, the address is reused, so a later change on wlan0 is not seen.
		if (address != null) {
			return address;
		}
		try {
			List<NetworkInterface> nets = Collections
					.list(NetworkInterface.getNetworkInterfaces());
			// Only the interface named exactly wlan0 is examined; its first IPv4 address wins and
			// IPv6 addresses are skipped.
			for (NetworkInterface netint : nets) {
				if (netint.getDisplayName().equals("wlan0")) {
					List<InetAddress> inetAddresses = Collections
							.list(netint.getInetAddresses());
					for (InetAddress inetAddress : inetAddresses) {
						if (inetAddress instanceof Inet4Address) {
							address = inetAddress.getHostAddress();
							return address;
						}
					}
				}
			}
		} catch (SocketException e) {
			Log.e(logTag, "getHardwareAddress fail", e);
		}
		// Null when wlan0 or an IPv4 address is absent; null is not kept, so the next call scans
		// again.
		return null;
	}

	public static JSONObject diskSpace;

	/**
	 * Builds a JSON object of available bytes under the keys "external" and "innernal"; after one
	 * successful build the same object is returned on every call.
	 */
	public static JSONObject getDiskSpace() {
		try {
			if (diskSpace != null)
				return diskSpace;

			diskSpace = new JSONObject();
			// Throws when external storage is not mounted, because getExternalStorage then returns
			// null; the catch returns null and drops the empty object, so a later call tries again.
			long external = ExternalStorage.getExternalStorage().getAvailableBytes();
			// DiskSpace reports 0 when StatFs fails, so an unreadable or null files directory
			// gives 0 here instead of reaching the catch.
			long internal = DiskSpace.forPath(DeviceInfo.getFilesDir())
					.getAvailableBytes();
			diskSpace.put("external", external);
			diskSpace.put("innernal", internal);
			return diskSpace;
		} catch (Exception e) {
			Log.e(logTag, "get disk space fail", e);
			diskSpace = null;
			return null;
		}

	}

	public static String getDeviceType() {
		int screenLayout = currentActivity.getResources().getConfiguration().screenLayout;
		// Screen size classes are ordered small 1, normal 2, large 3, xlarge 4, so large and
		// xlarge count as pad; for example xlarge gives 4 >= 3 and "pad".
		boolean isPad = (screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
		return isPad ? "pad" : "phone";
	}

	public static GsmCellLocation getCellLocation() {
		try {
			PackageManager pm = currentActivity.getPackageManager();
			boolean hasFineLocation = (PackageManager.PERMISSION_GRANTED == pm
					.checkPermission(Manifest.permission.ACCESS_FINE_LOCATION,
							getPackageName()));
			boolean hasCoarseLocation = (PackageManager.PERMISSION_GRANTED == pm
					.checkPermission(
							Manifest.permission.ACCESS_COARSE_LOCATION,
							getPackageName()));
			// Both fine and coarse permissions are required; if either is missing the result is
			// null, and a non-GSM cell location fails the cast, which the catch turns into null.
			if (hasFineLocation && hasCoarseLocation) {
				TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
				return (GsmCellLocation) tm.getCellLocation();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public static Location getLastLocation() {
		try {
			PackageManager pm = currentActivity.getPackageManager();
			boolean hasFineLocation = (PackageManager.PERMISSION_GRANTED == pm
					.checkPermission(Manifest.permission.ACCESS_FINE_LOCATION,
							getPackageName()));
			boolean hasCoarseLocation = (PackageManager.PERMISSION_GRANTED == pm
					.checkPermission(
							Manifest.permission.ACCESS_COARSE_LOCATION,
							getPackageName()));
			if (hasFineLocation && hasCoarseLocation) {
				// Uses the best enabled provider for default Criteria; if no provider qualifies
				// the lookup throws, the catch swallows it, and sLocation keeps its old value.
				LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
				Criteria criteria = new Criteria();
				sLocation = lm.getLastKnownLocation(lm.getBestProvider(criteria,
						true));
			}
		} catch (Exception e) {
		}
		return sLocation;
	}

	public static final String getSessionId() {
		return sessionId;
	}

	/**
	 * Public and writable; init sets it to true.
	 */
	public static boolean isInited = false;

	public static boolean isInitialized() {
		return isInited;
	}

	/**
	 * Before init the manager is null, so the call throws and "N/A" is stored and kept; a null
	 * from getDeviceId leaves the field null, so the next call asks again.
	 */
	public static String getImei() {
		if (deviceId != null) {
			return deviceId;
		}
		final TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		try {
			deviceId = tm.getDeviceId();
		} catch (Exception e) {
			deviceId = "N/A";
		}
		return deviceId;
	}

	// Not connected: empty; non-mobile: wlan0 IPv4 address; mobile: Wi-Fi MAC address
	public static String getNetworkAddress() {
		return NetworkManager.isConnected() ? !NetworkManager.isMobile() ? getLocalIp() : WifiAddress
				.getMacAddress() : "";
	}

	public static String resolution;

	/**
	 * Pixel width and height of the default display as first measured, for example "1080*1920"; a
	 * rotation after the first call does not change it.
	 */
	public static String getResolution() {
		if (resolution != null) {
			return resolution;
		}
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		Display display = wm.getDefaultDisplay();
		display.getMetrics(dm);
		int screenWidth = dm.widthPixels;
		int screenHeight = dm.heightPixels;
		resolution = new StringBuilder().append(screenWidth).append("*")
				.append(screenHeight).toString();
		return resolution;
	}

	public static String getNetworkTypeName() {
		NetworkType type = NetworkManager.getNetworkState().getType();
		return type.getTypeName();
	}

	public static String getMacAddress() {
		String macAddress = NetworkManager.getMacAddress();
		// Gives an empty string rather than null when NetworkManager has no address.
		return macAddress == null ? "" : macAddress;
	}

	public static String cpuInfo;

	/**
	 * Reads the first line of /proc/cpuinfo, splits it on whitespace and joins tokens from index 2
	 * on, each followed by a space; "Processor : ARMv7 rev 0" gives "ARMv7 rev 0 ".
	 */
	public static String getCpuInfo() {
		if (cpuInfo != null) {
			return cpuInfo;
		}
		String str;
		String[] arrayOfString;
		String[] cpuInfos = new String[] { "", "" };
		try {
			FileReader fr = new FileReader("/proc/cpuinfo");
			BufferedReader localBufferedReader = new BufferedReader(fr, 8192);
			str = localBufferedReader.readLine();
			arrayOfString = str.split("\\s+");
			for (int i = 2; i < arrayOfString.length; i++) {
				cpuInfos[0] = cpuInfos[0] + arrayOfString[i] + " ";
			}
			str = localBufferedReader.readLine();
			arrayOfString = str.split("\\s+");
			cpuInfos[1] = cpuInfos[1] + arrayOfString[2];
			localBufferedReader.close();
		} catch (IOException e) {
			// On an IOException, whatever was gathered so far, possibly an empty string, is still
			// kept as the final value below.
			Log.e(logTag, "getCpuInfo fail", e);
		}
		cpuInfo = cpuInfos[0];
		return cpuInfo;
	}

	public static String model;

	public static String getModel() {
		if (model != null) {
			return model;
		}

		model = Build.MODEL;
		return model;
	}

	public static String manufacturer;

	public static String getManufacturer() {
		if (manufacturer != null) {
			return manufacturer;
		}
		manufacturer = Build.MANUFACTURER;
		return manufacturer;
	}

	public static String osVersion;

	public static String getOsVersion() {
		if (osVersion != null) {
			return osVersion;
		}
		// The release string of the platform, prefixed with "Android ".
		osVersion = "Android " + Build.VERSION.RELEASE;
		return osVersion;
	}

	public static final String getBuildDisplay() {
		return Build.DISPLAY;
	}

	public static String getTimeZoneName() {
		TimeZone tz = TimeZone.getDefault();
		// Short name of the default zone's standard time, ignoring daylight saving.
		return tz.getDisplayName(false, TimeZone.SHORT);
	}

	public static String deviceHash;

	public static String getDeviceHash() {
		if (deviceHash != null) {
			return deviceHash;
		}
		// IMEI, Android ID and Wi-Fi MAC are joined with no separators; a null IMEI or MAC becomes
		// the text "null". A hash computed before init is kept even after those values become
		// available.
		deviceHash = IdEncoder.encode(new StringBuilder(String.valueOf(getImei()))
				.append(getAndroidId())
				.append(WifiAddress.getMacAddress()).toString());
		return deviceHash;
	}

	public static String getAndroidId() {
		String id = "";
		if (currentActivity != null) {
			id = Settings.Secure.getString(
					currentActivity.getContentResolver(),
					Settings.Secure.ANDROID_ID);
			// Empty string before init or when the setting is missing.
			id = id == null ? "" : id;
		}
		return id;
	}

}
