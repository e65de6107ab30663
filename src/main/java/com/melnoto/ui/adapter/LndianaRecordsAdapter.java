/*
 * Binds BannerItem records into a list with an optional trailing footer, and starts screens or a
 * network request from each row's buttons. When the footer is enabled, getView returns one lazily
 * built FooterView for the last position, and it inflates a fresh row whenever the list hands that
 * footer back as a recycled view. Record rows show name, period number, join count and image, then
 * a progress section for status "1" or a winner section for status "2" or "3". The again button
 * calls requestNextPeriod, whose POST reports to nextPeriodListener or errorListener, and a
 * success opens NextCommodityActivity for the returned period.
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.lib.android.volley.toolbox.StringParamsRequest;
import com.melnoto.R;
import com.melnoto.types.Navigator;
import com.melnoto.config.Constants;
import com.melnoto.model.BannerItem;
import com.melnoto.network.RequestManager;
import com.melnoto.ui.activity.CommodityDetailActivity;
import com.melnoto.ui.activity.LndianaDetailActivity;
import com.melnoto.ui.activity.NextCommodityActivity;
import com.melnoto.util.AppPrefs;
import com.melnoto.util.FooterView;
import com.melnoto.util.JsonParser;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LndianaRecordsAdapter extends BaseAdapter {
	private List<BannerItem> items; 
	private Context mContext;
	/**
	 * When true, the last element of items is drawn as the footer instead of as a record, so that
	 * element's data never appears as a row.
	 */
	private boolean footerEnabled = false;
	public Navigator itemCallback;
	public LndianaRecordsAdapter(List<BannerItem> itemList, Context context, Navigator callback) {
		this.items = itemList;
		this.mContext = context;
		this.itemCallback = callback;
	}
	@Override
	public int getCount() {
		// The footer takes over an existing element's slot rather than adding a position, so the
		// count is just the list size.
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}


	public boolean isFooterEnabled() {
		return footerEnabled;
	}

	/**
	 * The flag is only read inside getView, so the change shows once the list rebinds its rows.
	 */
	public void setFooterEnabled(boolean footerEnabled) {
		this.footerEnabled = footerEnabled;
	}
	
	/**
	 * Caches the child views of one inflated record row and is stored as that row's tag, so
	 * recycled rows skip the lookups.
	 */
	public class LndianaViewHolder {
		public ImageView picView;
		public TextView commodityName;
		public TextView nperNoText;
		public TextView periodText;
		public TextView searchSurplus;
		public TextView personalTotal;
		public TextView personalSurplus;
		public TextView lndianaTotal;  
		public TextView lndianaSurplus;
		public RelativeLayout tekaLayout; //特卡布局
		public RelativeLayout shareLayout;  //分享布局
		public RelativeLayout allLayout;
		public Button tackedButton;
		public Button againButton;
		public ProgressBar progressBar;
	}

	/**
	 * The footer's own click listener forwards to this field at click time, so it can be set or
	 * replaced before or after the footer is built.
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
			// Every bind of the footer slot resets it to status 1, which overrides any status set
			// earlier through updateFooterStatus.
			updateFooterStatus(1);
			return footerView;
		} else {
			LndianaViewHolder holder;
			// The footer view carries no holder tag, so when the list recycles it into a record
			// position, a new row is inflated instead of reading a missing tag.
			if (null == convertView || (convertView != null && convertView == footerView)) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.lndiana_records_item, null);
				holder = new LndianaViewHolder();
				holder.commodityName = (TextView) convertView.findViewById(R.id.tv_personal_commodity_name);
				holder.picView = (ImageView) convertView.findViewById(R.id.iv_lnd_img);
				holder.nperNoText = (TextView) convertView.findViewById(R.id.tv_lndiana_records_nper);
				holder.periodText = (TextView) convertView.findViewById(R.id.tv_personal_period);
				holder.searchSurplus = (TextView) convertView.findViewById(R.id.tv_search_surplus);
				holder.personalTotal = (TextView) convertView.findViewById(R.id.tv_personal_total);
				holder.personalSurplus = (TextView) convertView.findViewById(R.id.tv_personal_surplus);
				holder.lndianaTotal = (TextView) convertView.findViewById(R.id.tv_lndiana_total);
				holder.lndianaSurplus = (TextView) convertView.findViewById(R.id.tv_lndiana_surplus);
				holder.lndianaSurplus = (TextView) convertView.findViewById(R.id.tv_lndiana_surplus);
				holder.tekaLayout = (RelativeLayout) convertView.findViewById(R.id.rl_lndiana_teka); //特卡
				holder.shareLayout = (RelativeLayout) convertView.findViewById(R.id.rl_lndiana_ll);
				holder.allLayout = (RelativeLayout) convertView.findViewById(R.id.rl_lnd_all); //整块
				holder.tackedButton  = (Button) convertView.findViewById(R.id.btn_lndiana_tacked);
				holder.againButton  = (Button) convertView.findViewById(R.id.btn_lndiana_again);
				holder.progressBar  = (ProgressBar) convertView.findViewById(R.id.pb_lndiana_progressbar);
				convertView.setTag(holder);
			}else {
				holder = (LndianaViewHolder) convertView.getTag();
			}
			final BannerItem item = items.get(position);
			holder.commodityName.setText(item.name);  //商品名字
			
			// Shown period number is Constants.nperBase plus the numeric nper_id; a non-numeric nper_id
			// throws NumberFormatException during binding.
			holder.nperNoText.setText(mContext.getString(R.string.sunsharing_period_no,
					Integer.valueOf(Constants.nperBase + Integer.valueOf(item.nper_id).intValue())));  //期号
			
			// The span colours the join-count text from the fourth character up to the last two
			// characters. setSpan throws if the formatted string is shorter than five characters.
			String periodStr = mContext.getString(R.string.personal_periods, item.join_num); //总是参福
			SpannableString periodsStyle = new SpannableString(periodStr);
			periodsStyle.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.colorAccent)), 3,
					periodsStyle.length() - 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			holder.periodText.setText(periodsStyle);
			
			String imgUrl = item.img_path;
			Glide.with(mContext).load(imgUrl) .placeholder(R.drawable.watch) .error(R.drawable.watch).into(holder.picView);
			// The user id is read from preferences on each bind, and an empty string counts as
			// logged out. The equals checks below need it to be non-null.
			final String uid =AppPrefs.getInstance(mContext).getOtherUserId(); //得到用户ID;
			holder.searchSurplus.setOnClickListener(new View.OnClickListener() {   //进去后 中途条目是否参福
				
				@Override
				public void onClick(View v) {
					// A logged-out user gets type "0" with an empty uid. A logged-in user gets
					// type "1" with their own uid. Both open LndianaDetailActivity for this
					// nper_id.
					if (uid.equals("")) { // 用户没有登录
						Intent intent = new Intent(mContext, LndianaDetailActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("type", "0");  //全部参与记录
						bundle.putString("nper_id", item.nper_id);
						bundle.putString("uid", "");  //用户ID为空
						intent.putExtras(bundle);
						mContext.startActivity(intent);
					}else {  //用户已登录
						Intent intent = new Intent(mContext, LndianaDetailActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("type", "1");  //参与次数
						bundle.putString("nper_id", item.nper_id);
						bundle.putString("uid", uid);
						intent.putExtras(bundle);
						mContext.startActivity(intent);
					}
				}
			});
			
			// Only the label depends on login state; both labels lead to the same click handler
			// below.
			if (uid.equals("")) { // 用户没有登录
				holder.tackedButton.setText(mContext.getResources().getString(R.string.personal_tacked_buy));
			}else {
				holder.tackedButton.setText(mContext.getResources().getString(R.string.personal_to_buy));
			}
			
			// Each status branch sets the visibility of both layouts. Any other status leaves them
			// as the recycled row had them.
			if (item.status.equals("1")) {  //参与记录
				int buyNum = Integer.valueOf(item.sum_times);
				int joinNum = Integer.valueOf(item.participant_num);
				// Remaining slots = sum_times - participant_num, e.g. 100 - 37 = 63; both strings must be
				// integers.
				int remaining = buyNum - joinNum;
				holder.lndianaTotal.setText(mContext.getString(R.string.product_total_assengers,item.sum_times));
				holder.lndianaSurplus.setText(mContext.getString(R.string.product_surplus_assengers,remaining));
				// The bar's max is the total slots and its progress is the slots taken, so 37 of
				// 100 fills 37 percent.
				holder.progressBar.setMax(buyNum);
				holder.progressBar.setProgress(joinNum);
				holder.tekaLayout.setVisibility(View.VISIBLE); //特卡布局 显示
				holder.shareLayout.setVisibility(View.GONE); //分享布局  隐藏
			}else if (item.status.equals("3") || item.status.equals("2") ) {  //中奖记录
				// A missing winner can arrive as null or as the literal text "null", and either
				// one hides both winner lines.
				if (item.winnerName != null && !item.winnerName.equals("null")) {
					String winName= mContext.getString(R.string.commodity_win_name,item.winnerName);
					SpannableString winNameStyle = new SpannableString(winName);
					// Blue runs from the fifth character of the formatted name to its end.
					winNameStyle.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.color_blue)), 4,
							winNameStyle.length() , Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					holder.personalTotal.setText(winNameStyle); //用户昵称
					
					String winJoinNum = mContext.getString(R.string.commodity_win_number,item.win_join_num);
					SpannableString winJoinNumStyle = new SpannableString(winJoinNum);
					// Colours everything except the last two characters of the join-count
					// string.
					winJoinNumStyle.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.colorAccent)), 0,
							winJoinNumStyle.length() - 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					holder.personalSurplus.setText(winJoinNumStyle);
					holder.personalTotal.setVisibility(View.VISIBLE);
					holder.personalSurplus.setVisibility(View.VISIBLE);
				}else {
					holder.personalTotal.setVisibility(View.GONE);
					holder.personalSurplus.setVisibility(View.GONE);
				}
				
				holder.shareLayout.setVisibility(View.VISIBLE); //分享布局  显示
				holder.tekaLayout.setVisibility(View.GONE);  //特卡布局 隐藏
			}
			
			// Opens NextCommodityActivity for this row's nper_id with request code 3, so the
			// hosting Activity's onActivityResult gets the outcome; mContext must be an Activity.
			holder.tackedButton.setOnClickListener(new View.OnClickListener() { //马上去买
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext, NextCommodityActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("commodity_id", item.nper_id);
					intent.putExtras(bundle);
					((Activity)mContext).startActivityForResult(intent, 3);
				}
			});
			
			holder.againButton.setOnClickListener(new View.OnClickListener() { //再 次下期
				
				@Override
				public void onClick(View v) {
					// Asks the server for the next period using good_id as the goods id; the
					// result opens NextCommodityActivity.
					requestNextPeriod(item.good_id);
				}
			});
			
			// Tapping anywhere on the row opens CommodityDetailActivity for the same nper_id, also
			// with request code 3.
			holder.allLayout.setOnClickListener(new View.OnClickListener() { 
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext, CommodityDetailActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("commodity_id", item.nper_id);
					intent.putExtras(bundle);
					((Activity)mContext).startActivityForResult(intent, 3);
				}
			});
		}
		// Record rows return the possibly recycled view, because the footer branch has already
		// returned.
		return convertView;
	}
	
	 /**
	  * Handles the next-period reply. A "200" code opens NextCommodityActivity with the new period
	  * id through plain startActivity, so no result comes back. Any other code shows the server's
	  * message in a toast.
	  */
	 public Response.Listener<String> nextPeriodListener = new Response.Listener<String> () {
			@Override
			public void onResponse(String response) {
				if (JsonParser.getCode(response).equals("200")) {
					String nperId = JsonParser.getNperId(response); //商品ID
					Intent intent = new Intent(mContext, NextCommodityActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("commodity_id", nperId);
					intent.putExtras(bundle);
					 mContext.startActivity(intent);
				}else {
					Toast.makeText(mContext, JsonParser.getMessage(response), Toast.LENGTH_SHORT).show();
				}
			}
		};
	/**
	 * Sends goods_id as a POST form field and hands this adapter to RequestManager with the
	 * request. The reply arrives on nextPeriodListener or errorListener.
	 */
	public void requestNextPeriod(String goodsId) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("goods_id", goodsId);
		StringParamsRequest nextPeriodRequest = new StringParamsRequest(Request.Method.POST,
				"https://www.shop.example/index.php/api/Goods/nextNper", nextPeriodListener,errorListener, params);
		nextPeriodRequest.setRetryPolicy(getRetryPolicy());
		RequestManager.getInstance().addRequest(nextPeriodRequest, this);
	} 
	
	 /**
	  * Only timeouts, server errors and missing connections show a toast; any other VolleyError
	  * ends with no message.
	  */
	 public Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				if (error instanceof TimeoutError) {
					Toast.makeText(mContext, R.string.base_msg_timeout,
							Toast.LENGTH_SHORT).show();
				} else if (error instanceof ServerError) {
					Toast.makeText(mContext, R.string.base_msg_errorrequest,
							Toast.LENGTH_SHORT).show();
				} else if (error instanceof NoConnectionError) {
					Toast.makeText(mContext, R.string.base_msg_nolink,
							Toast.LENGTH_SHORT).show();
				}
			}
		};

		/**
		 * Each call builds a new policy: a 10000 ms first timeout, one retry and a backoff
		 * multiplier of 1.0. Volley adds timeout × multiplier before retrying, so the second
		 * attempt may wait 20000 ms.
		 */
		public RetryPolicy getRetryPolicy() {
			return new DefaultRetryPolicy(10000,
					1, 1.0f);
		}
}
