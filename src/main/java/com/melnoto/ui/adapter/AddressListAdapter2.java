/*
 * Binds a list of Address records to list rows showing name, phone, province, city, area and
 * street, and marks the record whose type is "1" as the default with a visible label and a
 * highlighted background. Rows are recycled through convertView, with their child views cached in
 * an AddressHolder kept in the view's tag. Each bind also writes the list size, the name and the
 * address parts to the error log through Logger.
 */
package com.melnoto.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melnoto.R;
import com.melnoto.model.Address;
import com.melnoto.types.Navigator;
import com.melnoto.util.Logger;

import java.util.List;

public class AddressListAdapter2 extends BaseAdapter {

    // 上下文
    private Context mContext;

    // 数据源
    private List<Address> items;

    public Navigator callback;

    /**
     * The list is kept by reference, so items added or removed elsewhere show up in getCount and
     * getView on the next redraw.
     */
    public AddressListAdapter2(List<Address> objects ,Context mContext, Navigator callback) {
        super();
        items = objects;
        this.mContext = mContext;
        this.callback = callback;
    }

    public int getCount() {
       return items.size();
    }

    public Object getItem(int position) {
        return items.get(position);
    }

    /**
     * The id is the position itself, e.g. the third address has id 2.
     */
    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        AddressHolder holder = null;
        // A new row is inflated only when nothing can be recycled; all eight views are looked up
        // once and kept in the holder for later binds.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.address_list_item, null);
            holder = new AddressHolder();

            holder.nameView = (TextView) convertView
                    .findViewById(R.id.tv_address_list_name);
            holder.phoneView = (TextView) convertView
                    .findViewById(R.id.tv_address_list_phone);
            holder.defaultView = (TextView) convertView
                    .findViewById(R.id.tv_address_list_default);
            holder.provinceView = (TextView) convertView
                    .findViewById(R.id.tv_address_list_province);
            holder.cityView = (TextView) convertView
                    .findViewById(R.id.tv_address_list_city);
            holder.regionView = (TextView) convertView
                    .findViewById(R.id.tv_address_list_region);
            holder.detailRegionView = (TextView) convertView
                    .findViewById(R.id.tv_address_list_detailregion);
            holder.layout = (RelativeLayout) convertView
                    .findViewById(R.id.rl_address_list_all);
            convertView.setTag(holder);
        } else {
            holder = (AddressHolder) convertView.getTag();
        }
        // This log line reads items.get(position).name, so the element at this position must be
        // non-null before any field is bound.
        Logger.logError("   "+items.size()+"  "+items.get(position).name);
        Address address = items.get(position);
        holder.nameView.setText(address.name);
        holder.phoneView.setText(address.phone);
        // type must be non-null. Only "1" shows the default marker and sets the highlight
        // background. Other values hide the marker and clear the background a recycled row may carry.
        if(address.type.equals("1")) {
            holder.defaultView.setVisibility(View.VISIBLE);
            holder.layout.setBackgroundColor(mContext.getResources().getColor(R.color.color_basetitle));
        }else{
            holder.defaultView.setVisibility(View.GONE);
            holder.layout.setBackgroundResource(0);
        }
        // Logs the four address parts at error level on every bind, including every re-bind while
        // scrolling.
        Logger.logError("地址 "+address.provice+"  "+address.city+"  "+address.area+" "+address.address);
        // The model field is spelled provice; the region view shows area and the detail view shows
        // address.
        holder.provinceView.setText(address.provice);
        holder.cityView.setText(address.city);
        holder.regionView.setText(address.area);
        holder.detailRegionView.setText(address.address);
        return convertView;
    }

    /**
     * Views of one row, found once at inflation; layout is the row's container, whose background
     * marks the default address.
     */
    public class AddressHolder {
        public TextView nameView;
        public TextView phoneView;
        public TextView defaultView;
        public TextView provinceView;
        public TextView cityView;
        public TextView regionView;
        public TextView detailRegionView;
        public RelativeLayout layout;
    }
}
