/*
 * Shows a grid of image paths, each with a check box, and remembers which positions are checked.
 * Views are recycled, so checkedStates, keyed by position, is the only record of the selection.
 * getView rewires each reused check box to the current position and restores its state from the
 * array, and the listener tints the photo whenever the box changes. Callers read the selection
 * through getCheckedStates and reset it with clearCheckedStates.
 */
package com.melnoto.ui.adapter;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;

import com.melnoto.R;
import com.melnoto.util.ImageLoader2;
import com.melnoto.util.ScreenSize;

import java.util.ArrayList;

public class PhotoWallAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<String> items = null;

	private ImageLoader2 imageLoader;

	/**
	 * Missing positions read as false from SparseBooleanArray, so a new adapter starts with
	 * nothing checked.
	 */
	private SparseBooleanArray checkedStates;

	public PhotoWallAdapter(Context context, ArrayList<String> items) {
		this.context = context;
		this.items = items;
		imageLoader = new ImageLoader2(ScreenSize.getScreenWidth(),
				ScreenSize.getScreenHeight());
		checkedStates = new SparseBooleanArray();
	}

	@Override
	public int getCount() {
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		final String item = (String) getItem(position);

		ViewHolder viewHolder = null;
		if (null == convertView) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.photo_wall_item, null);
			viewHolder = new ViewHolder();
			viewHolder.photoView = (ImageView) convertView
					.findViewById(R.id.photo_wall_item_photo);
			viewHolder.checkBox = (CheckBox) convertView
					.findViewById(R.id.photo_wall_item_cb);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// the listener reads the row position and photo view back from these tags
		viewHolder.checkBox.setTag(R.id.tag_first, position);
		viewHolder.checkBox.setTag(R.id.tag_second, viewHolder.photoView);

		// The listener is attached before setChecked below, so restoring the state also runs it
		// when the state changes. That brings the color filter on a recycled photo view into line
		// with this position. When the state does not change, the filter already matches, because
		// the listener keeps the two in step.
		viewHolder.checkBox
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {

						Integer position = (Integer) buttonView
								.getTag(R.id.tag_first);
						ImageView photoView = (ImageView) buttonView
								.getTag(R.id.tag_second);
						// Uses the position read from the tag rather than a captured one, so the
						// entry matches whichever row the box currently shows.
						checkedStates.put(position, isChecked);

						if (isChecked) {
							photoView
									.setColorFilter(context
											.getResources()
											.getColor(R.color.image_checked_bg));
						} else {
							photoView.setColorFilter(null);
						}
					}
				});

		// For example, if the box checked for position 7 is reused for unchecked position 20,
		// setChecked(false) fires the listener, which stores false for 20 and clears the tint.
		viewHolder.checkBox.setChecked(checkedStates.get(position));

		viewHolder.photoView.setTag(item);

		imageLoader.display(4, item, viewHolder.photoView);

		return convertView;
	}

	/**
	 * Returns the live map, not a copy, so later checks show through it and caller edits change
	 * the adapter's state.
	 */
	public SparseBooleanArray getCheckedStates() {
		return checkedStates;
	}

	/**
	 * Only the stored states are cleared; check boxes already on screen keep their look until
	 * their rows are bound again.
	 */
	public void clearCheckedStates() {
		checkedStates.clear();
	}

	private class ViewHolder {
		ImageView photoView;

		CheckBox checkBox;
	}
}
