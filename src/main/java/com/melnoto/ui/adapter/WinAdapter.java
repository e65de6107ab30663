/*
 * Binds a list of WinningRecord objects to other_win_item rows, filling six text fields and one
 * picture per row. getView inflates a row only when no recycled view is offered, and caches the
 * row's seven child views in a ViewHolder stored as the row's tag. It then fills the texts from
 * the record at that position and starts an image request for the record's picture. The list is
 * held by reference, so its size and contents are read afresh on every getCount and getView call.
 */
package com.melnoto.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.melnoto.R;
import com.melnoto.config.Constants;
import com.melnoto.model.WinningRecord;
import com.melnoto.network.RequestManager;
import com.melnoto.types.Navigator;
import com.melnoto.util.Logger;
import com.melnoto.util.TimeFormatter;

import java.util.List;

public class WinAdapter extends BaseAdapter {
	private Context mContext;
	/**
	 * Never copied or checked; a null list makes getCount throw.
	 */
	private List<WinningRecord> items;
	public Navigator callback;

	public WinAdapter(List<WinningRecord> items, Context mContext,
			Navigator callback) {
		super();
		this.items = items;
		this.mContext = mContext;
		this.callback = callback;
	}

	public class ViewHolder {

		public TextView nameView;
		public TextView passengersView;
		public TextView numberView;
		public TextView winNoView;
		public TextView periodView;
		public TextView timeView;
		public ImageView picView;
	}

	public int getCount() {
		return items.size();
	}

	public Object getItem(int position) {
		return items.get(position);
	}

	/**
	 * Row ids are just positions, so an item's id shifts when items before it are added or
	 * removed.
	 */
	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder = null;

		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.other_win_item, null);
			viewHolder = new ViewHolder();
			viewHolder.nameView = (TextView) convertView
					.findViewById(R.id.tv_otherwin_name);
			viewHolder.passengersView = (TextView) convertView
					.findViewById(R.id.tv_otherwin_assengers);
			viewHolder.picView = (ImageView) convertView
					.findViewById(R.id.iv_otherwin_pic);
			viewHolder.winNoView = (TextView) convertView
					.findViewById(R.id.tv_win_no);
			viewHolder.periodView = (TextView) convertView
					.findViewById(R.id.tv_otherwin_period);
			viewHolder.timeView = (TextView) convertView
					.findViewById(R.id.tv_otherwin_time);
			viewHolder.numberView = (TextView) convertView
					.findViewById(R.id.tv_otherwin_number);
			convertView.setTag(viewHolder);
		} else {
			// The cast relies on every recycled view having been built in the branch above with a
			// ViewHolder tag.
			viewHolder = (ViewHolder) convertView.getTag();
		}

		WinningRecord winning = items.get(position);
		viewHolder.nameView.setText(winning.commodityname);
		viewHolder.passengersView.setText(mContext.getString(
				R.string.detailed_commodity_assengers, winning.winningalways));
		// commoditynperid and winningnumber are strings parsed with Integer.valueOf, so empty or
		// non-numeric text throws NumberFormatException. Each parsed value is combined with a
		// value from Constants before it is formatted into the string resource.
		viewHolder.winNoView.setText(mContext.getString(
				R.string.sunsharing_period_no,
				Constants.nperBase
						+ Integer.valueOf(winning.commoditynperid)));
		viewHolder.numberView.setText(mContext.getString(
				R.string.sunsharing_lucky_number,
				Constants.luckNumBase
						+ Integer.valueOf(winning.winningnumber)));
		viewHolder.periodView.setText(mContext.getString(
				R.string.sunsharing_period, winning.winningperiod));
		// A new TimeFormatter is made on every bind. winningtime is parsed with Long.valueOf,
		// which throws on empty or non-numeric text, and the number is passed to formatDateTime
		// without scaling.
		TimeFormatter formatter = new TimeFormatter();
		viewHolder.timeView.setText(mContext.getString(
				R.string.sunsharing_announce,
				formatter.formatDateTime(Long.valueOf(winning.winningtime))));
		String url = winning.commodityImg;
		Logger.logError("图片：" + winning.commodityImg);
		// url.equals("") throws if commodityImg is null. An empty URL skips the network request
		// and sets the watch drawable as the view background; any other URL goes to the shared
		// ImageLoader from RequestManager.
		if (!url.equals("")) {
			ImageLoader.ImageListener listener = ImageLoader.getImageListener(
					viewHolder.picView, R.drawable.watch, R.drawable.watch);// 加载过程中显示的图片，加载失败显示的图片
			RequestManager.getInstance().getImageLoader()
					.get(url, listener);
		} else {
			viewHolder.picView.setBackgroundResource(R.drawable.watch);
		}
		return convertView;
	}
}
