/*
 * An ImageView drawn through a circular clip centered in the view, with a radius of half the
 * shorter side.
 */
package com.melnoto.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形头像：按控件内切圆裁剪后再绘制图片
 */
public class MaskedImage extends ImageView {
	private Path mask = new Path();

	public MaskedImage(Context context) {
		super(context);
	}

	public MaskedImage(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		mask.reset();
		// For a 100 by 80 view the circle sits at (50, 40) with radius 40.
		mask.addCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, Path.Direction.CW);
		// save and restore keep the clip from reaching anything drawn after this view.
		canvas.save();
		canvas.clipPath(mask);
		super.onDraw(canvas);
		canvas.restore();
	}
}
