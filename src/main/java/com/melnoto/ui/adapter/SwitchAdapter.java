/*
 * Lists NoticeInfo texts in personal_switch_item rows, inflating each row once and caching its
 * TextView in a ViewHolder tag. Unlike the other adapters here, it takes no Navigator.
 */
package com.melnoto.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melnoto.R;
import com.melnoto.model.NoticeInfo;

import java.util.List;

public class SwitchAdapter extends BaseAdapter {
	private Context mContext;
	private List<NoticeInfo> items;

	/**
	 * The list is kept by reference; a null list makes getCount throw.
	 */
	public SwitchAdapter(List<NoticeInfo> items, Context mContext) {
		super();
		this.items = items;
		this.mContext = mContext;
	}

	public class ViewHolder {

		public TextView usernameView;
	}

	public int getCount() {
		return items.size();
	}

	public Object getItem(int position) {
		return items.get(position);
	}

	public long getItemId(int position) {
		// Ids are positions and shift when the list changes.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder = null;

		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.personal_switch_item, null);
			viewHolder = new ViewHolder();
			viewHolder.usernameView = (TextView) convertView
					.findViewById(R.id.tv_accounts_username);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		NoticeInfo noticeInfo = items.get(position);

		// Set on every bind so a recycled row never shows its previous item's text.
		viewHolder.usernameView.setText(noticeInfo.text);

		return convertView;
	}

}
