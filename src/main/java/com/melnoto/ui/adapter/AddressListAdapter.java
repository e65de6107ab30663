/*
 * Feeds a list widget with one row per Address, showing name, phone, province, city, area and
 * detail text, and lets each row's edit icon open AddAddressActivity for that address. getView
 * inflates a row only when the list offers no view to recycle. It caches that row's child views in
 * an AddressViewHolder stored as the view's tag, then rebinds every text and the click listener on
 * each call. The list is kept as the same reference that was passed in, so getCount and getView
 * read whatever it holds at call time.
 */
package com.melnoto.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melnoto.R;
import com.melnoto.types.Navigator;
import com.melnoto.model.Address;
import com.melnoto.ui.activity.AddAddressActivity;

import java.util.List;

public class AddressListAdapter extends BaseAdapter {
	private List<Address> items; 
	private Context mContext;
	
	public Navigator itemCallback;
	public AddressListAdapter(List<Address> itemList, Context context, Navigator callback) {
		this.items = itemList;
		this.mContext = context;
		this.itemCallback = callback;
	}
	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids only stay tied to an address while the list order
		// is unchanged.
		return position;
	}

	/**
	 * Holds the looked-up child views of one inflated row, so a recycled row skips the
	 * findViewById calls.
	 */
	public class AddressViewHolder {
		public TextView nameText;
		public TextView phoneText;
		public TextView provinceText;
		public TextView cityText;
		public TextView regionText;
		public TextView detailRegionText;
		public ImageView editIcon;
		public RelativeLayout addressLayout;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AddressViewHolder holder;
		// A new row is inflated only when there is nothing to recycle; its holder goes into the
		// tag so the else branch can fetch it back.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.new_addess_item, null);
			holder = new AddressViewHolder();
			holder.nameText  = (TextView) convertView.findViewById(R.id.tv_newaddress_list_name);
			holder.phoneText = (TextView) convertView.findViewById(R.id.tv_newaddress_list_phone);
			holder.provinceText = (TextView) convertView.findViewById(R.id.tv_newaddress_list_province);
			holder.cityText = (TextView) convertView.findViewById(R.id.tv_newaddress_list_city);
			holder.regionText = (TextView) convertView.findViewById(R.id.tv_newaddress_list_region);
			holder.detailRegionText = (TextView) convertView.findViewById(R.id.tv_newaddress_list_detailregion);
			holder.addressLayout = (RelativeLayout) convertView.findViewById(R.id.rl_address_list_all);
			holder.editIcon = (ImageView) convertView.findViewById(R.id.iv_newadess_edit);
			convertView.setTag(holder);
		}else {
			holder = (AddressViewHolder) convertView.getTag();
		}
		final Address address = items.get(position);

		holder.nameText.setText(address.name);
		holder.phoneText.setText(address.phone);
		holder.provinceText.setText(address.provice);
		holder.cityText.setText(address.city);
		holder.regionText.setText(address.area);
		holder.detailRegionText.setText(address.address);
		// A fresh listener is set on every bind and replaces the one from the view's previous row,
		// so a recycled row always edits the address it now shows.
		holder.editIcon.setOnClickListener(new View.OnClickListener() {  //编辑地址
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, AddAddressActivity.class);
				Bundle bundle = new Bundle();
				// AddAddressActivity receives type "2" with the Address in the bundle, which
				// putSerializable accepts only because Address is Serializable.
				bundle.putString("type", "2");
				bundle.putSerializable("address", address);
				intent.putExtras(bundle);
				mContext.startActivity(intent);
			}
		});
		return convertView;
	}
}
