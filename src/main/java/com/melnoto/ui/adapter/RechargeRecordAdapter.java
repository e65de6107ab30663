/*
 * Lists recharge records held in AppInfo objects, one recharge_record_item row each, showing a
 * source label, a formatted time and an amount. plat_form picks the source label, pay_time is parsed as
 * a number and formatted as a time, and price is formatted into the amount string. Rows are
 * inflated once and their three TextViews cached in a ViewHolder tag.
 */
package com.melnoto.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melnoto.R;
import com.melnoto.model.AppInfo;
import com.melnoto.types.Navigator;
import com.melnoto.util.TimeFormatter;

import java.util.List;

public class RechargeRecordAdapter extends BaseAdapter {
	private Context mContext;
	private List<AppInfo> items;
	public Navigator callback;

	public RechargeRecordAdapter(List<AppInfo> items, Context mContext, Navigator callback) {
		super();
		this.items = items;
		this.mContext = mContext;
		this.callback = callback;
	}

	public class ViewHolder {

		public TextView sourceView;
		public TextView timeView;
		public TextView moneyView;
	}

	public int getCount() {
		return items.size();
	}

	public Object getItem(int position) {
		return items.get(position);
	}

	public long getItemId(int position) {
		// Ids are positions and move when records are added or removed.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder = null;

		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.recharge_record_item, null);
			viewHolder = new ViewHolder();
			viewHolder.sourceView = (TextView) convertView.findViewById(R.id.tv_source_recharge);
			viewHolder.timeView = (TextView) convertView.findViewById(R.id.tv_time_recharge);
			viewHolder.moneyView = (TextView) convertView.findViewById(R.id.tv_money_recharge);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		AppInfo appInfo = items.get(position);

		// Only "wxpay" selects recharge_wx; an empty key and any other value both show
		// recharge_ali. A null plat_form throws here.
		if (appInfo.plat_form.equals(""))
			viewHolder.sourceView.setText(mContext.getResources().getString(R.string.recharge_ali));
		else if (appInfo.plat_form.equals("wxpay"))
			viewHolder.sourceView.setText(mContext.getResources().getString(R.string.recharge_wx));
		else
			viewHolder.sourceView.setText(mContext.getResources().getString(R.string.recharge_ali));
		
		TimeFormatter formatter = new TimeFormatter();
		// Integer division drops the last three digits, so "123456789" becomes 123456 before
		// formatDateTime. An empty pay_time skips setting the time, and non-numeric text throws
		// NumberFormatException.
		if (!appInfo.pay_time.equals(""))
			viewHolder.timeView.setText("" + formatter.formatDateTime(Long.valueOf(appInfo.pay_time) / 1000));
		// price is substituted into the recharge_money_num format as given, with no parsing.
		viewHolder.moneyView.setText(mContext.getString(R.string.recharge_money_num, appInfo.price));

		return convertView;
	}

}
