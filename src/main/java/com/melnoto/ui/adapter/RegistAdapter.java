/*
 * Shows the token string of each TokenInfo in the single TextView of a personal_ers_item row.
 * getView inflates a row only when no recycled view is given, and keeps the TextView in a
 * ViewHolder tag so later binds skip the lookup. The list is held by reference and read on every
 * call.
 */
package com.melnoto.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melnoto.R;
import com.melnoto.model.TokenInfo;
import com.melnoto.types.Navigator;

import java.util.List;

public class RegistAdapter extends BaseAdapter {
	private Context mContext;
	private List<TokenInfo> items;
	public Navigator callback;

	public RegistAdapter(List<TokenInfo> items, Context mContext,
			Navigator callback) {
		super();
		this.items = items;
		this.mContext = mContext;
		this.callback = callback;
	}

	public class ViewHolder {

		public TextView moneyView;
	}

	public int getCount() {
		return items.size();
	}

	public Object getItem(int position) {
		return items.get(position);
	}

	/**
	 * Ids equal positions, so they are not stable when items are inserted or removed.
	 */
	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder = null;

		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.personal_ers_item, null);
			viewHolder = new ViewHolder();
			viewHolder.moneyView = (TextView) convertView
					.findViewById(R.id.tv_ers_money);
			convertView.setTag(viewHolder);
		} else {
			// Relies on recycled views having been built above with a ViewHolder tag.
			viewHolder = (ViewHolder) convertView.getTag();
		}

		TokenInfo tokenInfo = items.get(position);

		// Set on every bind, so a recycled row never keeps the previous item's token.
		viewHolder.moneyView.setText(tokenInfo.token);

		return convertView;
	}

}
