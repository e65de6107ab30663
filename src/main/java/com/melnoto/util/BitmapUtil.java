/*
 * Loads image files downscaled by a power-of-two sample size chosen from the image width, crops
 * bitmaps into a centered circle with transparent corners, and encodes bitmaps as JPEG bytes.
 * Decoding runs twice: a first pass reads only the bounds, the sample size is derived from them,
 * and a second pass decodes the pixels.
 */
package com.melnoto.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import java.io.ByteArrayOutputStream;
import java.io.File;

public class BitmapUtil {

	public static Bitmap decodeBitmap(String path) {
		// A size of 2 gives an 800-pixel width threshold in decodeBitmapSized.
		return decodeBitmapSized(path, 2);
	}

	public static Bitmap decodeBitmapSized(String path, int size) {
		File imgFile = new File(path);
		if (imgFile.exists()) {
			return decodeFileSampled(imgFile, 400 * size);
		}
		// A missing file gives null rather than an exception.
		return null;
	}

	public static Bitmap decodeFileSampled(File file, int reqPixel) {
		// 解析大小
		BitmapFactory.Options options = new BitmapFactory.Options();
		// First decode with inJustDecodeBounds=true to check dimensions
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file.getAbsolutePath(), options);
		// Calculate inSampleSize
		int sampleSize = calculateInSampleSize(options, reqPixel);
		BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
		decodeOptions.inSampleSize = sampleSize;
		Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), decodeOptions);
		return bitmap;
	}

	private static int calculateInSampleSize(BitmapFactory.Options options, int reqPixel) {
		int inSampleSize = 1;
		if (reqPixel != 0) {
			// Raw height and width of image
			int width = options.outWidth;
			int height = options.outHeight;
			// Only the width drives the loop. For example, width 2000 with reqPixel 800 halves to
			// 1000 and then to 500, giving inSampleSize 4. A reqPixel of 0 keeps the full-size
			// decode.
			while (width >= reqPixel) {
				width /= 2;
				height /= 2;
				inSampleSize *= 2;
			}
		}
		return inSampleSize;
	}

	/**
	 * 圆形效果：裁出居中的圆形图片，圆外透明（头像用）。
	 * margin px stay transparent around the circle; 0 lets the circle fill the shorter side.
	 */
	public static Bitmap applyEffect(Bitmap source, int margin) {
		int size = Math.min(source.getWidth(), source.getHeight());
		Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// The radius is half the shorter side minus margin, and the opaque pixels of this circle
		// become the mask.
		canvas.drawCircle(size / 2f, size / 2f, size / 2f - margin, paint);
		// SRC_IN keeps source pixels only where the circle was drawn, so everything outside it
		// stays transparent.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		// A negative offset centers the longer side. For example, a 300x200 source is drawn at x
		// -50, so its middle 200 columns are shown.
		canvas.drawBitmap(source, (size - source.getWidth()) / 2f, (size - source.getHeight()) / 2f, paint);
		return output;
	}

	/**
	 * 微信分享缩略图数据（JPEG）；recycle 为 true 时压缩后回收原图。
	 * WeChat refuses thumbnails over 32 KB, so pass a small bitmap.
	 */
	public static byte[] toThumbData(Bitmap bitmap, boolean recycle) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, output);
		if (recycle) {
			// Recycling comes after compress because a recycled bitmap can no longer be encoded.
			bitmap.recycle();
		}
		return output.toByteArray();
	}
}
