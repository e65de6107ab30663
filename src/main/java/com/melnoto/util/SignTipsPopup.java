/*
 * Full-screen dimmed popup that shows a sign-in reward. tips fills one TextView, and type picks
 * the label shown in the other. Touching anywhere on the content closes it.
 */
package com.melnoto.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.melnoto.R;

/**
 * 签到得积分 抵用金 弹出层
 *
 */
public class SignTipsPopup extends PopupWindow {
	private View contentView;
	private Context mContext;
	
	public SignTipsPopup(Activity context, String tips, String type) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mContext = context;
		contentView = inflater.inflate(R.layout.sign_tips, null);
		TextView tiptype = (TextView) contentView.findViewById(R.id.tv_tip_type);
		TextView tipsview = (TextView) contentView.findViewById(R.id.tv_tips_types);
		tiptype.setText(tips);
		// type "1" shows the integral label and "2" the money label. Any other value leaves the
		// label as the layout defines it. type must be non-null.
		if(type.equals("1")) {
			tipsview.setText(mContext.getString(R.string.sign_all_integral));
		} else if(type.equals("2")) {
			tipsview.setText(mContext.getString(R.string.sign_all_money));
		}
		this.setContentView(contentView);
		this.setWidth(LayoutParams.MATCH_PARENT);
		this.setHeight(LayoutParams.MATCH_PARENT);
		this.setFocusable(true);
		this.setAnimationStyle(R.style.AnimBottom);
		ColorDrawable drawable = new ColorDrawable(0xB0000000);
		this.setBackgroundDrawable(drawable);
		
		// Returns true to consume the event, so the first touch closes the popup and goes no
		// further.
		contentView.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				dismiss();
				return true;
			}
		});
	}
}
