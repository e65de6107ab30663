/*
 * Full-screen dimmed popup that lists NoticeInfo items through SwitchAdapter and has a close
 * image. The constructor inflates the layout and init binds the views. The adapter is attached to
 * the list last, after the window is configured.
 */
package com.melnoto.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.melnoto.R;
import com.melnoto.model.NoticeInfo;
import com.melnoto.ui.adapter.SwitchAdapter;

import java.util.List;

/**
 * 带列表的切换弹出层
 *
 */
public class SwitchPopup extends PopupWindow {
	private View contentView;
	private Context mContext;
	private SwitchAdapter adapter;
	
	private ImageView closeImage;
	private TextView choiceText;
	private ListView listView;
	
	public SwitchPopup(Activity context, List<NoticeInfo> listArray) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mContext = context;
		contentView = inflater.inflate(R.layout.switch_poppupwindow, null);
		
		// init must run first because it assigns listView, which the adapter is attached to at the
		// end of the constructor.
		init();
		
		this.setContentView(contentView);
		this.setWidth(LayoutParams.MATCH_PARENT);
		this.setHeight(LayoutParams.MATCH_PARENT);
		this.setFocusable(true);
		this.setAnimationStyle(R.style.AnimBottom);
		ColorDrawable drawable = new ColorDrawable(0xB0000000);
		this.setBackgroundDrawable(drawable);
		// Touches that the list or the close image do not consume reach this listener and close
		// the popup.
		contentView.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				dismiss();
				return true;
			}
		});
		
		// The adapter is created from the given list and mContext once listView exists.
		adapter = new SwitchAdapter(listArray, mContext);
		listView.setAdapter(adapter);
	}
	
	public void init() {
		closeImage = (ImageView)contentView.findViewById(R.id.iv_switch_close);
		choiceText = (TextView)contentView.findViewById(R.id.tv_switch_choice);
		listView = (ListView)contentView.findViewById(R.id.lv_switch_lsit);
		
		closeImage.setOnClickListener(clickListener);
	}
	
	public OnClickListener clickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Only the close image is given this listener, so iv_switch_close is the only case
			// that acts.
			switch (v.getId()) {
			case R.id.iv_switch_close:
				dismiss();
				break;

			default:
				break;
			}
		}
	};
}
