/*
 * Full-screen popup announcing a winning record. The constructor inflates the layout, init fills
 * the views from the WinningRecord, and the window is then set up as a non-focusable overlay. One
 * listener handles taps on the info area, the close icon and the take button. It either opens the
 * commodity detail screen, just closes, or opens the winning-record screen with the record
 * attached, and every branch dismisses the popup.
 */
package com.melnoto.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.melnoto.R;
import com.melnoto.config.Constants;
import com.melnoto.model.WinningRecord;
import com.melnoto.network.RequestManager;
import com.melnoto.ui.activity.CommodityDetailActivity;
import com.melnoto.ui.activity.WinningRecordActivity;

public class WinTipsPopup extends PopupWindow {

	private View contentView;
	private ImageView picView;
	private ImageView deleteView;
	private TextView nameView;
	private TextView noView;
	private TextView numberView;
	private Button takeButton;
	private LinearLayout infoLayout;

	private Context mContext;
	private WinningRecord prize;

	public WinTipsPopup(Activity context, WinningRecord prize) {
		super(context);

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.mContext = context;
		this.prize = prize;

		contentView = inflater.inflate(R.layout.win_tips_popupwindow, null);

		// init needs mContext and prize to be set first. clickListener is already assigned here
		// because field initializers run before the constructor body.
		init();

		// 设置弹出窗体的View
		this.setContentView(contentView);
		// 设置弹出窗体的宽
		this.setWidth(LayoutParams.MATCH_PARENT);
		// 设置弹出窗体的高
		this.setHeight(LayoutParams.MATCH_PARENT);
		// 设置弹出窗体不获取焦点
		this.setFocusable(false);
		// 设置弹出窗体动画效果
		this.setAnimationStyle(R.style.AnimBottom);
		// 实例化一个ColorDrawable颜色为半透明
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		// 设置弹出窗体的背景
		this.setBackgroundDrawable(dw);
	}

	public void init() {
		picView = (ImageView) contentView.findViewById(R.id.iv_tips_pic);
		deleteView = (ImageView) contentView.findViewById(R.id.iv_tips_delete);
		nameView = (TextView) contentView.findViewById(R.id.tv_tips_comnmae);
		noView = (TextView) contentView.findViewById(R.id.tv_tips_no);
		numberView = (TextView) contentView.findViewById(R.id.tv_tips_number);
		takeButton = (Button) contentView.findViewById(R.id.bt_tips_take);
		infoLayout = (LinearLayout) contentView.findViewById(R.id.ll_tips_info);

		String url = prize.commodityImg;
		// commodityImg must be non-null. A non-empty URL loads through the Volley ImageLoader,
		// with the watch drawable shown while loading and on error; an empty URL sets that
		// drawable as the background.
		if (!url.equals("")) {
			ImageLoader.ImageListener listener = ImageLoader.getImageListener(picView,
					R.drawable.watch, R.drawable.watch);
			RequestManager.getInstance().getImageLoader().get(url, listener);
		} else {
			picView.setBackgroundResource(R.drawable.watch);
		}

		nameView.setText(prize.commodityname);

		// commoditynperid and winningnumber must be decimal integer strings, or Integer.valueOf
		// throws NumberFormatException. Each is combined with its base constant from Constants
		// before display.
		noView.setText(mContext.getString(R.string.newest_no,
				Constants.nperBase
						+ Integer.valueOf(prize.commoditynperid)));

		Logger.logError("总需人数：" + prize.winningalways);
		numberView.setText(mContext.getString(R.string.win_tips_number,
				"" + (Constants.luckNumBase + Integer.valueOf(prize.winningnumber))));

		takeButton.setOnClickListener(clickListener);
		deleteView.setOnClickListener(clickListener);
		infoLayout.setOnClickListener(clickListener);
	}

	public View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.ll_tips_info:
				Intent intent = new Intent(mContext,
						CommodityDetailActivity.class);
				Bundle bundle = new Bundle();
				// The detail screen receives commoditynperid under the key commodity_id.
				bundle.putString("commodity_id", prize.commoditynperid);
				intent.putExtras(bundle);
				mContext.startActivity(intent);
				// dismiss runs after startActivity, so the popup closes as the detail screen
				// opens.
				dismiss();
				break;
			case R.id.iv_tips_delete:
				dismiss();
				break;
			case R.id.bt_tips_take:
				Intent intent_take = new Intent(mContext,
						WinningRecordActivity.class);
				Bundle bundle_take = new Bundle();
				// putSerializable passes the whole WinningRecord to the next screen under the key
				// confirmation.
				bundle_take.putSerializable("confirmation", prize);
				intent_take.putExtras(bundle_take);
				mContext.startActivity(intent_take);
				dismiss();
				break;
			default:
				break;
			}

		}
	};
}
