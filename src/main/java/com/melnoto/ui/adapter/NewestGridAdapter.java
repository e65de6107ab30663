/*
 * Binds RunningItem periods into a grid whose cells show the goods image, name and period number.
 * Each cell then shows a live countdown for status "2" or the announced winner for status "3".
 * When the footer is enabled, the last position becomes a lazily built FooterView, and a recycled
 * footer is never reused as a cell. Tapping a cell's quanLayout opens CommodityDetailActivity for
 * that period's nper_id.
 */
package com.melnoto.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.melnoto.R;
import com.melnoto.types.Navigator;
import com.melnoto.config.Constants;
import com.melnoto.model.RunningItem;
import com.melnoto.ui.activity.CommodityDetailActivity;
import com.melnoto.util.CountdownView;
import com.melnoto.util.FooterView;
import com.melnoto.util.Logger;
import com.melnoto.util.TimeFormatter;

import java.util.List;

public class NewestGridAdapter extends BaseAdapter {

	private List<RunningItem> items; 
	private Context mContext;
	/**
	 * When true, the last element of items is shown as the footer instead of as a cell.
	 */
	private boolean footerEnabled = false;
	public Navigator itemCallback;
	public NewestGridAdapter(List<RunningItem> itemList, Context context, Navigator callback) {
		this.items = itemList;
		this.mContext = context;
		this.itemCallback = callback;
	}
	
	
	public boolean isFooterEnabled() {
		return footerEnabled;
	}


	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids only stay tied to a period while the list order
		// is unchanged.
		return position;
	}
	
	

	public void setFooterEnabled(boolean footerEnabled) {
		this.footerEnabled = footerEnabled;
	}


	/**
	 * Caches one cell's child views and is stored as the cell's tag, so recycled cells skip the
	 * lookups.
	 */
	public class NewestViewHolder {
		public ImageView picImage;
		public TextView introduceText;
		public TextView noText;
		public RelativeLayout quanLayout;
		public CountdownView countdownView;
		public LinearLayout countdownLayout;  //倒计时布局
		public LinearLayout announcedLayout;  //已公布
		public ImageView tenIcon; //是否是十元特卡
		public TextView usernameText; //用户名字
		public TextView joinNumText;  //参与次数
		public TextView numberText;  // 幸运号码
		public TextView timeText;
	}

	/**
	 * The footer's listener forwards to this field at click time, so it may be set before or after
	 * the footer exists.
	 */
	private View.OnClickListener footerClickListener;

	private FooterView footerView;

	public void setFooterClickListener(View.OnClickListener l) {
		footerClickListener = l;
	}

	/**
	 * Gives the footer the full display width; the caller casts mContext to Activity, so this path
	 * needs an Activity context.
	 */
	@SuppressWarnings("deprecation")
	private int getScreenWidth(Activity activity) {
		return activity.getWindowManager().getDefaultDisplay().getWidth();
	}

	public FooterView getFooterView() {
		return footerView;
	}

	/**
	 * This does nothing until getView has built the footer.
	 */
	public void updateFooterStatus(int status) {
		if (footerView != null) {
			footerView.setStatus(status);
		}
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (footerEnabled && position == items.size() - 1) { // Footer item.
			if (footerView == null) { // Lazy initialization.
				// The footer is built once and returned for every footer bind, so its status and
				// listener carry over between scrolls.
				footerView = new FooterView(parent.getContext());
				AbsListView.LayoutParams params = new AbsListView.LayoutParams(getScreenWidth((Activity) mContext),
						ViewGroup.LayoutParams.WRAP_CONTENT);
				footerView.setLayoutParams(params);
				footerView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						if (footerClickListener != null) {
							footerClickListener.onClick(view);
						}
					}
				});
			}
			// Every bind of the footer slot resets it to status 1, which overrides any earlier
			// updateFooterStatus call.
			updateFooterStatus(1);
			return footerView;
		} else {
			NewestViewHolder holder;
			// The footer has no holder tag, so a recycled footer is swapped for a freshly inflated
			// cell rather than cast from its tag.
			if (null == convertView || (convertView != null && convertView == footerView)) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.newes_gridview_item, null);
				holder = new NewestViewHolder();
				holder.introduceText = (TextView) convertView.findViewById(R.id.tv_newest_introduce);
				holder.picImage = (ImageView) convertView.findViewById(R.id.iv_newest_pic); //下期图片
				holder.tenIcon = (ImageView) convertView.findViewById(R.id.iv_newest_ten); //是否有十元特卡
				holder.noText = (TextView) convertView.findViewById(R.id.tv_newest_No);//期号
				holder.usernameText = (TextView) convertView.findViewById(R.id.tv_new_username); //用户名字
				holder.joinNumText = (TextView) convertView.findViewById(R.id.tv_new_join_num);  //参与次数
				holder.numberText = (TextView) convertView.findViewById(R.id.tv_new_number); //幸运中奖号码
				holder.timeText = (TextView) convertView.findViewById(R.id.tv_new_time); //幸运中奖时间
				holder.quanLayout = (RelativeLayout) convertView.findViewById(R.id.rv_newest_quan);
				holder.countdownLayout = (LinearLayout) convertView.findViewById(R.id.ll_new_countdown);  //倒计时布局
				holder.announcedLayout = (LinearLayout) convertView.findViewById(R.id.ll_new_announced);  //已公布布局
				holder.countdownView = (CountdownView) convertView.findViewById(R.id.cv_newst_countdown);
				convertView.setTag(holder);
			}else {
				holder = (NewestViewHolder) convertView.getTag();
			}
			final RunningItem item = items.get(position);
			holder.introduceText.setText(item.name);  //商品名字
			// The period number is Constants.nperBase plus the numeric nper_id, and a non-numeric
			// nper_id throws NumberFormatException.
			holder.noText.setText(mContext.getString(R.string.newest_no,
					Integer.valueOf(Constants.nperBase + Integer.valueOf(item.nper_id).intValue()))); //期号
			// A new formatter is made on each bind, but only the status "3" branch uses it.
			TimeFormatter timeFormatter = new TimeFormatter(); //时间格式化
			if (item.status.equals("2")) { //等到开奖
				// open_time is read as epoch seconds and the current time is cut to seconds. An
				// open_time 90 seconds ahead gives 90, and the countdown then starts from 90000
				// ms.
				long secondsToOpen = Long.valueOf(item.open_time) -System.currentTimeMillis() / 1000; //相减得到开奖时间;
				Logger.logError(secondsToOpen+"   时间");
				// When the draw time has already passed, both layouts are hidden, as in a new row,
				// so a recycled row shows no earlier winner or countdown.
				if (secondsToOpen > 0) { //如果时间小于0 不显示 开奖时间
					long time =  secondsToOpen * 1000;
					holder.countdownView.start(time);
					holder.announcedLayout.setVisibility(View.GONE);
					holder.countdownLayout.setVisibility(View.VISIBLE); //显示 倒计时布局
					
				} else {
					holder.announcedLayout.setVisibility(View.GONE);
					holder.countdownLayout.setVisibility(View.GONE);
				}
				
			}else if (item.status.equals("3")){ //已经开奖
				// The winner name and the lucky number are both coloured from their fifth
				// character to the end of the formatted text.
				String name = mContext.getString(R.string.commodity_win_name, item.winnerName);
				holder.announcedLayout.setVisibility(View.VISIBLE);
				holder.countdownLayout.setVisibility(View.GONE); //倒计时布局 隐藏
				SpannableString introStyle = new SpannableString(name); //用户名字
				introStyle.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.color_blue)), 4,
						introStyle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				holder.usernameText.setText(introStyle);
				holder.joinNumText.setText(mContext.getString(R.string.newest_demand, item.luck_user_count));  //参与次数
				// Displayed lucky number = Constants.luckNumBase plus the numeric luck_num.
				String luckyNumber = mContext.getString(R.string.sunsharing_lucky_number,
						Integer.valueOf(Constants.luckNumBase + Integer.valueOf(item.luck_num).intValue()));
				SpannableString numberStyle = new SpannableString(luckyNumber);  //幸运号码
				numberStyle.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.colorAccent)), 4,
						numberStyle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				holder.numberText.setText(numberStyle);
				// open_time is parsed as a long and passed to TimeFormatter, and the result fills
				// the win-time string.
				String time = timeFormatter.formatDateTime(Long.valueOf(item.open_time));
				holder.timeText.setText(mContext.getString(R.string.commodity_win_time,time));
			}
			// Only the exact string "10.00" shows the ten-yuan badge; limit_num must not be null.
			if (item.limit_num.equals("10.00")) {
               holder.tenIcon.setVisibility(View.VISIBLE);
			}else {
				holder.tenIcon.setVisibility(View.GONE);
			}
			String imgUrl = item.imageSrc;
			// Glide shows the watch drawable while loading and on failure, so a recycled cell does
			// not keep showing the previous period's picture once the new load starts.
			Glide.with(mContext).load(imgUrl) .placeholder(R.drawable.watch) .error(R.drawable.watch).into(holder.picImage);
			
			// Opens CommodityDetailActivity for this nper_id with plain startActivity, so no
			// result comes back to the host.
			holder.quanLayout.setOnClickListener(new View.OnClickListener() { 
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext, CommodityDetailActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("commodity_id", item.nper_id);
					intent.putExtras(bundle);
					 mContext.startActivity(intent);
				}
			});

		}
		return convertView;
	}
}
