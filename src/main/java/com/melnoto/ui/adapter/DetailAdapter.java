/*
 * Shows each TagInfo's tag text in the tv_consume_money TextView of a personal_eds_item row. A row
 * is inflated only when no recycled view is given, and its TextView is cached in a ViewHolder tag
 * for later binds. The list is held by reference, so getCount throws if it is null.
 */
package com.melnoto.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melnoto.R;
import com.melnoto.model.TagInfo;
import com.melnoto.types.Navigator;

import java.util.List;

public class DetailAdapter extends BaseAdapter {
	private Context mContext;
	private List<TagInfo> items;
	public Navigator callback;

	public DetailAdapter(List<TagInfo> items, Context mContext,
			Navigator callback) {
		super();
		this.items = items;
		this.mContext = mContext;
		this.callback = callback;
	}

	public class ViewHolder {

		public TextView consumeMoneyView;
	}

	public int getCount() {
		return items.size();
	}

	public Object getItem(int position) {
		return items.get(position);
	}

	public long getItemId(int position) {
		// Ids are positions, so they move when the list changes.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder = null;

		// Inflation and findViewById run only for a fresh row; a recycled row reuses the cached
		// TextView.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.personal_eds_item, null);
			viewHolder = new ViewHolder();
			viewHolder.consumeMoneyView = (TextView) convertView
					.findViewById(R.id.tv_consume_money);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		TagInfo tagInfo = items.get(position);

		// Rebound on every call, so a reused row shows this position's tag.
		viewHolder.consumeMoneyView.setText(tagInfo.tag);

		return convertView;
	}

}
