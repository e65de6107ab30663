package com.melnoto.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

public class BitmapUtil {

	public static Bitmap decodeBitmap(String path) {
		// Size 2 means a width target of 800 px.
		return decodeBitmapSized(path, 2);
	}

	public static Bitmap decodeBitmapSized(String path, int size) {
		File imgFile = new File(path);
		// A missing file gives null.
		if (imgFile.exists()) {
			return decodeFileSampled(imgFile, 400 * size);
		}
		return null;
	}

	public static Bitmap decodeFileSampled(File file, int reqPixel) {
		// 解析大小
		BitmapFactory.Options options = new BitmapFactory.Options();
		// First decode with inJustDecodeBounds=true to check dimensions
		options.inJustDecodeBounds = true;
		// This pass reads only outWidth and outHeight and allocates no pixels. If decoding fails
		// there, the size stays unset and the sample size stays 1.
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
			// Only width is checked. The result is the power of two that brings the width below
			// reqPixel. Example: 3000 px with a target of 800 gives 1500, then 750, so the sample
			// size is 4. A target of 0 gives 1.
			while (width >= reqPixel) {
				width /= 2;
				height /= 2;
				inSampleSize *= 2;
			}
		}
		return inSampleSize;
	}
}
