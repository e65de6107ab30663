/*
 * Robolectric tests for the device library: one checks that the device hash comes from the faked
 * IMEI, Android id and Wi-Fi MAC and stays the same when it is recomputed, and the other checks
 * the disk-space report and DiskSpace's text form. Before each check the tests clear the library's
 * public static caches (deviceId, deviceHash, diskSpace), so results come from the fake device
 * state set just before and not from values left by an earlier test.
 */
package com.melnoto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.fentenix.device.DeviceInfo;
import com.fentenix.device.DiskSpace;

@RunWith(RobolectricTestRunner.class)
public class DeviceInfoTest {

	@Test
	public void deviceHashIsStableMd5OfImeiAndroidIdAndMac() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		DeviceInfo.init(activity);
		shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("861234567890123");
		Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
		// Without clearing deviceId, a device id cached by an earlier init would be hashed instead
		// of the IMEI set above.
		DeviceInfo.deviceId = null;
		DeviceInfo.deviceHash = null;

		// md5("861234567890123" + "9774d56d682e549c" + "02:00:00:00:00:00"), the Wi-Fi MAC Robolectric reports
		assertEquals("b8672d5adf20333b1595c38496718e81", DeviceInfo.getDeviceHash());
		// Clearing the hash forces a second computation, so the test shows the value is
		// reproducible and not merely cached.
		DeviceInfo.deviceHash = null;
		assertEquals("b8672d5adf20333b1595c38496718e81", DeviceInfo.getDeviceHash());
	}

	@Test
	public void diskSpaceReportsFoldersInBytesAndZeroForMissingPath() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		DeviceInfo.init(activity);
		DeviceInfo.diskSpace = null;
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		// With external storage removed, the report is null rather than a partly filled object.
		assertNull(DeviceInfo.getDiskSpace());

		// Robolectric's StatFs knows only the file systems it is told of: blocks in all, free, free for apps.
		File files = activity.getFilesDir();
		// Counts are blocks in all, free and free for apps; the report's figures come from the
		// third count.
		ShadowStatFs.registerStats(files, 1000, 600, 500);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 2000, 300, 250);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		JSONObject report = DeviceInfo.getDiskSpace();
		assertEquals(250L * ShadowStatFs.BLOCK_SIZE, report.getLong("external"));
		// The internal figure is 500 blocks (free for apps), not 600 (free); the key is read
		// exactly as the library writes it.
		assertEquals(500L * ShadowStatFs.BLOCK_SIZE, report.getLong("innernal"));
		assertEquals("[" + files.getAbsolutePath() + " : " + 500L * ShadowStatFs.BLOCK_SIZE + " / "
				+ 1000L * ShadowStatFs.BLOCK_SIZE + "]", DiskSpace.forPath(files).toString());

		// A folder StatFs was never told about gives zero for both figures instead of throwing.
		assertEquals("[/no/such/folder : 0 / 0]", DiskSpace.forPath(new File("/no/such/folder")).toString());
		// A null path prints as NULL with zero sizes.
		assertEquals("[NULL : 0 / 0]", DiskSpace.forPath(null).toString());
	}
}
