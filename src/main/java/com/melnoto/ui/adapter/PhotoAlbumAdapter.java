/*
 * Shows one row per image folder, with the folder's first image as a thumbnail and a label of
 * folder name and file count. One ImageLoader2 sized to the screen is created per adapter and
 * asked to display each cover path into the row's ImageView. A null folder list counts as empty.
 * getItem always returns null and getItemId always returns 0, so callers have to take folders from
 * their own list by position.
 */
package com.melnoto.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnoto.R;
import com.melnoto.model.SelectImgItem;
import com.melnoto.util.ImageLoader2;
import com.melnoto.util.ScreenSize;

import java.io.File;
import java.util.ArrayList;

public class PhotoAlbumAdapter extends BaseAdapter {
	private Context context;
	private ImageLoader2 imageLoader;
	private ArrayList<SelectImgItem> files;

	public PhotoAlbumAdapter(Context context, ArrayList<SelectImgItem> files) {
		this.context = context;
		this.files = files;
		// Built once here and shared by every row this adapter binds.
		imageLoader = new ImageLoader2(ScreenSize.getScreenWidth(),
				ScreenSize.getScreenHeight());
	}

	@Override
	public int getCount() {
		return files == null ? 0 : files.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.photo_album_lv_item, null);
			viewHolder = new ViewHolder();
			viewHolder.imageView = (ImageView) convertView
					.findViewById(R.id.select_img_gridView_img);
			viewHolder.pathView = (TextView) convertView
					.findViewById(R.id.select_img_gridView_path);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// The cover path is read on every bind, so a recycled row is pointed at its current
		// folder.
		String cover = files.get(position).getFirstImagePath();

		// The ImageView is tagged with the cover path before display is called, and the loader
		// receives the same path.
		viewHolder.imageView.setTag(cover);

		imageLoader.display(4, cover, viewHolder.imageView);

		viewHolder.pathView.setText(buildLabel(files.get(position)));

		return convertView;
	}

	private class ViewHolder {
		ImageView imageView;

		TextView pathView;
	}

	// folder name followed by the file count in parentheses
	private String buildLabel(SelectImgItem item) {
		String path = item.getPathName();
		// For a path "/storage/DCIM/Camera" with a count of 12, this yields "Camera(12)". A path
		// with no separator keeps the whole string, because lastIndexOf returns -1 and substring
		// then starts at 0. A trailing separator leaves an empty name, giving "(12)".
		String name = path.substring(path.lastIndexOf(File.separator) + 1);
		return name + "(" + item.getFileCount() + ")";
	}
}
