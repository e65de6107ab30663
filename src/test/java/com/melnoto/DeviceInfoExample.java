/*
 * Starts the app's main screen through the shared test base, initializes the device library with
 * that activity and prints one labelled line per value the library reports. The library is
 * initialized first, and the two folders are registered with Robolectric's StatFs before any disk
 * or storage line is printed, because those lines read sizes from the registered folders. Nothing
 * is asserted, so it can fail only if a call throws.
 */
package com.melnoto;

import java.io.File;

import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import android.os.Environment;

import com.fentenix.device.DeviceInfo;
import com.fentenix.device.DiskSpace;
import com.fentenix.device.ExternalStorage;
import com.fentenix.device.NetworkManager;
import com.fentenix.device.WifiAddress;
import com.melnoto.ui.MainActivity;

/**
 * Sets the device library up from the app's running main screen and prints what it reports. Not a
 * test: the README's device information command runs it.
 */
public class DeviceInfoExample extends ShopTestCase {

	/**
	 * Runs under JUnit only to get the Robolectric environment that ShopTestCase sets up.
	 */
	@Test
	public void print() throws Exception {
		MainActivity main = startApp();
		// Each DeviceInfo getter below is called after this init with the running activity as its
		// context.
		DeviceInfo.init(main);
		// Robolectric's StatFs knows no file system until told, and its external storage starts unmounted:
		// give it the real disk under the two folders the library reads.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The first folder is the app's internal files directory and the second is the external
		// storage root, so both disk figures get real numbers.
		for (File dir : new File[] { main.getFilesDir(), Environment.getExternalStorageDirectory() }) {
			// Counts are byte sizes from java.io.File divided by ShadowStatFs.BLOCK_SIZE, in the
			// order total, free, free for apps; remainders are dropped, so with a 4096-byte block
			// 10,000 bytes registers as 2 blocks.
			ShadowStatFs.registerStats(dir, (int) (dir.getTotalSpace() / ShadowStatFs.BLOCK_SIZE),
					(int) (dir.getFreeSpace() / ShadowStatFs.BLOCK_SIZE), (int) (dir.getUsableSpace() / ShadowStatFs.BLOCK_SIZE));
		}
		System.out.println("initialized      " + DeviceInfo.isInitialized() + ", session " + DeviceInfo.getSessionId());
		System.out.println("package          " + DeviceInfo.getPackageName());
		System.out.println("device type      " + DeviceInfo.getDeviceType());
		System.out.println("model            " + DeviceInfo.getModel());
		System.out.println("manufacturer     " + DeviceInfo.getManufacturer());
		System.out.println("OS version       " + DeviceInfo.getOsVersion() + " (" + DeviceInfo.getBuildDisplay() + ")");
		System.out.println("resolution       " + DeviceInfo.getResolution());
		System.out.println("time zone        " + DeviceInfo.getTimeZoneName());
		// DiskSpace prints as "[path : available / total]" in bytes, the format DeviceInfoTest
		// checks.
		System.out.println("files dir        " + DiskSpace.forPath(DeviceInfo.getFilesDir()));
		System.out.println("external         " + ExternalStorage.getExternalStorage());
		System.out.println("disk space       " + DeviceInfo.getDiskSpace());
		System.out.println("network state    " + NetworkManager.getNetworkState());
		System.out.println("network address  " + DeviceInfo.getNetworkAddress());
		System.out.println("network type     " + DeviceInfo.getNetworkTypeName());
		System.out.println("MAC / BSSID      " + DeviceInfo.getMacAddress() + " / " + WifiAddress.getBssid());
		System.out.println("cell location    " + DeviceInfo.getCellLocation());
		System.out.println("last location    " + DeviceInfo.getLastLocation());
		System.out.println("CPU info         " + DeviceInfo.getCpuInfo());
		System.out.println("IMEI             " + DeviceInfo.getImei());
		System.out.println("Android id       " + DeviceInfo.getAndroidId());
		System.out.println("device hash      " + DeviceInfo.getDeviceHash());
		// The time is saved just before it is read, so the line shows the value that was just
		// stored.
		DeviceInfo.saveStatisticsTime();
		System.out.println("statistics time  " + DeviceInfo.getStatisticsTime());
	}
}
