/*
 * Static helpers for the external storage root and mount state, and for two fixed image
 * subdirectory paths under that root, which other classes read, create or empty.
 */
package com.melnoto.util;

import android.os.Environment;

import com.ta.utdid2.android.utils.StringUtils;

import java.io.File;

/**
 * 文件工具类
 */
public class FileUtil {

	/** 外部存储目录 */
	public static final String externalStorageDir = Environment
			.getExternalStorageDirectory().toString();

	/**
	 * 判断当前系统是否有挂载外存
	 * 
	 * @return true：有 false：无
	 */
	public static boolean isSdCardMounted() {
		String sdState = Environment.getExternalStorageState();
		return sdState.equals(Environment.MEDIA_MOUNTED);
	}

	/**
	 * 创建文件夹
	 * 
	 * @param dirPath
	 *            目录名
	 */
	public static void createDirectory(String dirPath) {
		// Null or empty paths are ignored; mkdirs also creates any missing parent directories.
		if (dirPath != null && !dirPath.equals("")) {
			File dirFile = new File(dirPath);
			if (!dirFile.exists()) {
				dirFile.mkdirs();
			}
		}
	}

	/**
	 * 创建临时文件夹
	 */
	public static void createTempDirectory() {
		createDirectory(getTempDirPath());
	}

	/**
	 * 外存临时文件路径
	 * 
	 * @return
	 */
	public static String getTempDirPath() {
		// Both paths are built from the root that was captured once when the class loaded.
		String tempDirPath = externalStorageDir + File.separator;
		tempDirPath += "xcyyg/image/temp";
		return tempDirPath;
	}

	/**
	 * 外存缓存目录路径
	 * 
	 * @return
	 */
	public static String getCacheDirPath() {
		String cacheDirPath = externalStorageDir + File.separator;
		cacheDirPath += "xcyyg/image/cache";
		return cacheDirPath;
	}

	/**
	 * 取得图片扩展名
	 */
	public static String getFileExtension(String path) {

		if (StringUtils.isEmpty(path)) {
			return "";
		}

		// With no dot, lastIndexOf gives -1 and the whole path comes back: "a/b.jpg" gives "jpg",
		// and "photo" gives "photo".
		int last = path.lastIndexOf('.');
		return path.substring(last + 1);
	}
}
