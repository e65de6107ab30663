/*
 * Shows a grid of numbers, each worked out as Constants.luckNumBase plus the item's num string,
 * with recycled cells reusing a holder stored in their tag.
 */
package com.melnoto.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melnoto.R;
import com.melnoto.types.Navigator;
import com.melnoto.config.Constants;
import com.melnoto.model.CategoryInfo;

import java.util.List;

public class IndianaGridAdapter extends BaseAdapter {

    private List<CategoryInfo> items;
    private Context mContext;
    public Navigator callback;

    public IndianaGridAdapter (List<CategoryInfo> items, Context mContext,Navigator callback){
        this.items=items;
        this.mContext=mContext;
        this.callback=callback;
    }

    @Override
    public int getCount() {
        // The list is held by reference, so the caller's changes show up after the grid is
        // refreshed.
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        IndianaGridViewHolder holder;
        if(convertView==null){
            convertView=LayoutInflater.from(mContext).inflate(R.layout.lndiana_gv_item, null);
            holder=new IndianaGridViewHolder();
            holder.numberText=(TextView) convertView.findViewById(R.id.tv_lndiana_g);
            convertView.setTag(holder);
        } else{
            // A recycled cell returns the holder stored at first inflate.
            holder = (IndianaGridViewHolder) convertView.getTag();
        }
        final CategoryInfo item=items.get(position);
        // The leading "" makes the int sum a String, so setText takes text and not a resource id;
        // a num of "7" shows luckNumBase + 7, and a non-numeric num throws NumberFormatException.
        holder.numberText.setText(""+(Constants.luckNumBase+Integer.valueOf(item.num)));
        return convertView;
    }

    public class IndianaGridViewHolder{
        public TextView numberText;
    }
}
