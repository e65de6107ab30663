package com.melnoto.util;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/**
 * Glide bitmap transformation that runs BitmapUtil.applyEffect with argument 0 on each loaded
 * bitmap and ignores the target size. getId returns the class name, which Glide uses in its cache
 * key.
 */
public class EffectTransformation extends BitmapTransformation {

	public EffectTransformation(Context context) {
		super(context);
	}

	@Override
	protected Bitmap transform(BitmapPool pool, Bitmap toTransform,
			int outWidth, int outHeight) {
		return BitmapUtil.applyEffect(toTransform, 0);
	}

	@Override
	public String getId() {
		return getClass().getName();
	}

}
