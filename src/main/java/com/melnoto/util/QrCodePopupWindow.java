/*
 * A full-screen PopupWindow that encodes the given text as a QR code with ZXing and shows it as a
 * square image centered over a tinted background. The constructor sizes the image, builds the
 * bitmap through createQrCode and sets a touch listener that dismisses the window on any touch.
 */
package com.melnoto.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

/**
 * 二维码弹出层：把 content 生成二维码居中显示，点击任意处关闭
 */
public class QrCodePopupWindow extends PopupWindow {
	private LinearLayout contentView;

	public QrCodePopupWindow(Activity context, String content) {
		super(context);
		// The code is two thirds of the screen width: a 1080-pixel-wide screen gives a 720 by 720
		// image.
		int size = context.getResources().getDisplayMetrics().widthPixels * 2 / 3;
		ImageView qrImage = new ImageView(context);
		qrImage.setBackgroundColor(Color.WHITE);
		try {
			qrImage.setImageBitmap(createQrCode(content, size));
		} catch (WriterException e) {
			e.printStackTrace();
		}
		contentView = new LinearLayout(context);
		contentView.setGravity(Gravity.CENTER);
		contentView.addView(qrImage, new LinearLayout.LayoutParams(size, size));

		this.setContentView(contentView);
		this.setWidth(LayoutParams.MATCH_PARENT);
		this.setHeight(LayoutParams.MATCH_PARENT);
		this.setFocusable(true);
		this.setBackgroundDrawable(new ColorDrawable(0xB0000000));
		contentView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				dismiss();
				// Returning true consumes the touch once the window is dismissed.
				return true;
			}
		});
	}

	private Bitmap createQrCode(String content, int size) throws WriterException {
		BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, size, size);
		int[] pixels = new int[size * size];
		for (int y = 0; y < size; y++) {
			for (int x = 0; x < size; x++) {
				// Fills row by row, so pixel (x, y) lands at y * size + x; set modules become
				// black and the rest white.
				pixels[y * size + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
			}
		}
		return Bitmap.createBitmap(pixels, size, size, Bitmap.Config.ARGB_8888);
	}
}
