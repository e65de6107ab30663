/*
 * Lists NoticeInfo texts in personal_experssive_item rows and alternates the row background color
 * by position. The message TextView and the background LinearLayout are looked up once per
 * inflated row and cached in the ViewHolder tag. Because rows are recycled, the background is set
 * on every bind rather than at creation, so a reused row cannot keep the color of its previous
 * position.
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
import com.melnoto.model.NoticeInfo;
import com.melnoto.types.Navigator;

import java.util.List;

public class ItemAdapter extends BaseAdapter {
	private Context mContext;
	private List<NoticeInfo> items;
	public Navigator callback;

	public ItemAdapter(List<NoticeInfo> items, Context mContext,
			Navigator callback) {
		super();
		this.items = items;
		this.mContext = mContext;
		this.callback = callback;
	}

	public class ViewHolder {

		public TextView messageView;
		/**
		 * Private, yet getView can write it, because an outer class may reach a nested class's
		 * private fields.
		 */
		private LinearLayout backgroundLayout;
	}

	public int getCount() {
		return items.size();
	}

	public Object getItem(int position) {
		return items.get(position);
	}

	public long getItemId(int position) {
		// Ids are positions and change when items move.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder = null;

		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.personal_experssive_item, null);
			viewHolder = new ViewHolder();
			viewHolder.messageView = (TextView) convertView
					.findViewById(R.id.tv_accounts_messge);
			viewHolder.backgroundLayout = (LinearLayout) convertView
					.findViewById(R.id.ll_accounts_bg);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		NoticeInfo noticeInfo = items.get(position);

		// Both the text and the background are rebound on every call. Even positions (0, 2, 4)
		// take personal_experssive_record_two, and odd ones (1, 3) take
		// personal_experssive_record.
		viewHolder.messageView.setText(noticeInfo.text);

		// alternate row backgrounds
		if (position % 2 == 0)
			viewHolder.backgroundLayout
					.setBackgroundResource(R.color.personal_experssive_record_two);
		else
			viewHolder.backgroundLayout
					.setBackgroundResource(R.color.personal_experssive_record);
		return convertView;
	}

}
