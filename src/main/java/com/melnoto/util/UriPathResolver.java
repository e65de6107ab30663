/*
 * Maps an image Uri to a filesystem path. File-scheme URIs give their own path directly; all
 * others go through FilePathUtils, and an empty result becomes null.
 */
package com.melnoto.util;

import android.app.Activity;
import android.net.Uri;

/**
 * 把相册返回的 Uri 转成图片文件路径
 */
public class UriPathResolver {

	/**
	 * @return 文件路径；查不到时返回 null
	 */
	public static String getPath(Activity context, Uri uri) {
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		String path = FilePathUtils.getImagePath(context, uri);
		return path == null || path.equals("") ? null : path;
	}
}
