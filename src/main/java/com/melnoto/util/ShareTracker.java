/*
 * Static helpers log a share, download a bitmap over HTTP and scale a bitmap to an exact size,
 * while the instance method compressImage re-encodes an image file as JPEG in the temp directory.
 */
package com.melnoto.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 分享和上传用的图片处理：下载网络图片、缩放、压缩
 */
public class ShareTracker {

	/**
	 * 记录一次分享
	 */
	public static void track(String content) {
		Logger.logError("分享：" + content);
	}

	/**
	 * 下载网络图片。会阻塞，只能在子线程里调用；失败时返回 null。
	 */
	public static Bitmap loadBitmap(String url) {
		try {
			// Connect and read each time out after 10000 ms; any IOException, a timeout included,
			// returns null, and decodeStream also returns null for data it cannot decode.
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(10000);
			InputStream input = connection.getInputStream();
			Bitmap bitmap = BitmapFactory.decodeStream(input);
			input.close();
			connection.disconnect();
			return bitmap;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 把图片缩放到指定的宽高（像素）
	 */
	public static Bitmap resizeBitmap(Bitmap bitmap, double width, double height) {
		Matrix matrix = new Matrix();
		// Separate x and y factors, so the aspect ratio is not kept: 200 by 100 scaled to 100 by
		// 100 uses 0.5 and 1.0.
		matrix.postScale((float) (width / bitmap.getWidth()), (float) (height / bitmap.getHeight()));
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	/**
	 * 压缩图片：按宽度缩小后存成 JPEG 放到临时目录（清除缓存时一并删除）。
	 *
	 * @return 压缩后文件的路径；图片读不出或写不进时返回原路径
	 */
	public String compressImage(String path) {
		Bitmap bitmap = BitmapUtil.decodeBitmap(path);
		if (bitmap == null) {
			return path;
		}
		FileUtil.createTempDirectory();
		// Named by the current time in milliseconds.
		File file = new File(FileUtil.getTempDirPath(), System.currentTimeMillis() + ".jpg");
		try {
			FileOutputStream output = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 80, output);
			output.close();
		} catch (IOException e) {
			e.printStackTrace();
			return path;
		} finally {
			// The decoded bitmap is recycled on success and on failure alike.
			bitmap.recycle();
		}
		return file.getAbsolutePath();
	}
}
