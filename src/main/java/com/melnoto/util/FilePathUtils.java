/*
 * Static helpers that turn a file Uri or a media content Uri into a filesystem path string.
 */
package com.melnoto.util;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;

public class FilePathUtils {

	static Bitmap cachedBitmap = null;

	public static String getPathFromUri(Uri uri) {

		String uriString = Uri.decode(uri.toString());
		String contentPath = null;

		String externalStorage = "file:///sdcard" + File.separator;
		String externalStorage1 = "file:///mnt/sdcard" + File.separator;
		if (uriString.startsWith(externalStorage)) {
			contentPath = Environment.getExternalStorageDirectory().getPath()
					+ File.separator
					+ uriString.substring(externalStorage.length());
		} else if (uriString.startsWith(externalStorage1)) {
			contentPath = Environment.getExternalStorageDirectory().getPath()
					+ File.separator
					+ uriString.substring(externalStorage1.length());
		}
		return contentPath;
	}

	public static String getImagePath(Activity context, Uri uri) {
		String path = "";
		// Reads the image DATA column from the first row; a null cursor or an empty result leaves
		// the returned path as an empty string.
		Cursor cp = context.managedQuery(uri,
				new String[] { MediaStore.Images.ImageColumns.DATA }, null,
				null, null);
		if (cp != null) {
			int indexOfData = cp
					.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATA);
			if (cp.getCount() > 0) {

				if (cp.moveToFirst()) {
					path = cp.getString(indexOfData);
				}
			}
		}
		return path;
	}

}
