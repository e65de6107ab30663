/*
 * Full-screen dimmed popup that shows the sign-in taste-number layout and closes through its one
 * button. It is built non-focusable, so it does not take key focus from the window below. That
 * leaves its button as the way, in this code, to close it.
 */
package com.melnoto.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;

import com.melnoto.R;

/**
 * 签到品尝号码弹出层
 *
 */
public class SignTastePopup extends PopupWindow {
	private View contentView;
	private Context mContext;
	
	private Button tasteButton;
	
	public SignTastePopup(Activity context) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mContext = context;
		contentView = inflater.inflate(R.layout.sign_taste_horm, null);
		
		init();
		
		this.setContentView(contentView);
		this.setWidth(LayoutParams.MATCH_PARENT);
		this.setHeight(LayoutParams.MATCH_PARENT);
		this.setFocusable(false);
		this.setAnimationStyle(R.style.AnimBottom);
		ColorDrawable drawable = new ColorDrawable(0xB0000000);
		this.setBackgroundDrawable(drawable);
	}
	
	public void init() {
		tasteButton = (Button) contentView.findViewById(R.id.btn_sign_taste);
		// The only action is dismiss; no result goes back to the caller.
		tasteButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}
}
