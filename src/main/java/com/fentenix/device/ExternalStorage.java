/*
 * Returns the space figures for primary external storage when it is mounted read-write or
 * read-only, and null otherwise.
 */
package com.fentenix.device;

import android.os.Environment;

public final class ExternalStorage {
	public static DiskSpace getExternalStorage() {
		String stat = Environment.getExternalStorageState();
		boolean mounted = false;
		mounted = (Environment.MEDIA_MOUNTED.equals(stat))
				|| (Environment.MEDIA_MOUNTED_READ_ONLY.equals(stat));

		return (mounted) ? DiskSpace.forPath(Environment
				.getExternalStorageDirectory()) : null;
	}
}
