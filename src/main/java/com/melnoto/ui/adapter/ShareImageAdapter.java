/*
 * Shows ImageInfo images in a grid, one share_gv_detail_item cell each. Each cell's ImageView is
 * inflated once and cached in a ViewHolder tag. On every bind, the item's img_path and the watch
 * drawable are handed to a Glide call chain, together with that ImageView.
 */
package com.melnoto.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.melnoto.R;
import com.melnoto.model.ImageInfo;
import com.melnoto.types.Navigator;

import java.util.List;

public class ShareImageAdapter extends BaseAdapter {
	private Context mContext;
	private List<ImageInfo> items;
	public Navigator callback;

	public ShareImageAdapter(List<ImageInfo> items, Context mContext,
			Navigator callback) {
		super();
		this.items = items;
		this.mContext = mContext;
		this.callback = callback;
	}

	public class ViewHolder {

		public ImageView shareImageView;
	}

	public int getCount() {
		// The list is held by reference and read on every call; a null list makes this throw.
		return items.size();
	}

	public Object getItem(int position) {
		return items.get(position);
	}

	public long getItemId(int position) {
		// Ids are positions, so they change when images are added or removed.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder = null;

		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.share_gv_detail_item, null);
			viewHolder = new ViewHolder();
			viewHolder.shareImageView = (ImageView) convertView
					.findViewById(R.id.iv_gv_share);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		String imageUrl = items.get(position).img_path;
		// Made on every bind, recycled cells included, so each cell is given its current
		// position's img_path.
		Glide.with(mContext).load(imageUrl)
				.placeholder(R.drawable.watch).error(R.drawable.watch)
				.into(viewHolder.shareImageView);

		return convertView;
	}

}
