/*
 * Fills personal_record_item rows from a list of ItemInfo, formatting each itemId into the
 * detailed_balance string resource and showing it in one TextView. A row is inflated only when no
 * recycled view is given, and its child views are cached in a ViewHolder tag for later binds. The
 * list is held by reference and read on each call.
 */
package com.melnoto.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melnoto.R;
import com.melnoto.model.ItemInfo;
import com.melnoto.types.Navigator;

import java.util.List;

public class RecordAdapter extends BaseAdapter {
	private Context mContext;
	private List<ItemInfo> items;
	public Navigator callback;

	public RecordAdapter(List<ItemInfo> items, Context mContext,
			Navigator callback) {
		super();
		this.items = items;
		this.mContext = mContext;
		this.callback = callback;
	}

	public class ViewHolder {

		public TextView totalMoneyView;
		private LinearLayout backgroundLayout;
	}

	public int getCount() {
		return items.size();
	}

	public Object getItem(int position) {
		return items.get(position);
	}

	public long getItemId(int position) {
		// Ids are positions, so they are not stable across list changes.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder = null;

		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.personal_record_item, null);
			viewHolder = new ViewHolder();
			viewHolder.totalMoneyView = (TextView) convertView
					.findViewById(R.id.tv_record_total_money);
			viewHolder.backgroundLayout = (LinearLayout) convertView
					.findViewById(R.id.ll_accounts_bg);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		ItemInfo itemInfo = items.get(position);

		// getResources().getString with format arguments substitutes itemId into the resource's
		// placeholder, the same as Context.getString. It runs on every bind, so a recycled row
		// always shows its current item.
		viewHolder.totalMoneyView.setText(mContext.getResources().getString(
				R.string.detailed_balance, itemInfo.itemId));

		return convertView;
	}

}
