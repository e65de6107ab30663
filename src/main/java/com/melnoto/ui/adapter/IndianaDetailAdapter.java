/*
 * Lists the OrderItem purchases for one period. Each row shows the count through a format string
 * and the pay time, and its handle text opens LndianaNumberActivity with the adapter's type and
 * nper_id plus that row's order_id. type and nper_id are fixed when the adapter is built and are
 * the same for every row.
 */
package com.melnoto.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melnoto.R;
import com.melnoto.types.Navigator;
import com.melnoto.model.OrderItem;
import com.melnoto.ui.activity.LndianaNumberActivity;
import com.melnoto.util.TimeFormatter;

import java.util.List;

public class IndianaDetailAdapter extends BaseAdapter {
    private List<OrderItem> items;
    private Context mContext;
    public Navigator callback;
    /**
     * Only "0" or "1" is passed on to the next screen, and a null value makes the click throw.
     */
    private String type;
    private String nper_id;

    public IndianaDetailAdapter (List<OrderItem> items, Context mContext,Navigator callback,String type,String nper_id){
        this.items=items;
        this.mContext=mContext;
        this.callback=callback;
        this.type=type;
        this.nper_id=nper_id;
    }

    @Override
    public int getCount() {
        // The list is held by reference, and a null list would make this throw.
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
        IndianaDetailViewHolder holder;
        if(convertView==null){
            convertView=LayoutInflater.from(mContext).inflate(R.layout.lndiana_detail_item, null);
            holder=new IndianaDetailViewHolder();
            holder.rideText=(TextView) convertView.findViewById(R.id.tv_lndiana_ride);
            holder.timesText=(TextView) convertView.findViewById(R.id.tv_lndiana_times);
            holder.handleButton=(TextView) convertView.findViewById(R.id.tv_lndiana_handle);
            convertView.setTag(holder);
        } else{
            // Recycled rows reuse the holder stored in their tag on first inflate.
            holder = (IndianaDetailViewHolder) convertView.getTag();
        }
        final OrderItem item=items.get(position);
        // The listener is set on every bind, so a recycled row opens the order now at its
        // position.
        holder.handleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(mContext,LndianaNumberActivity.class);
                Bundle bundle=new Bundle();
                // Any type other than "0" or "1" leaves "type" out of the bundle.
                if(type.equals("0")){
                  bundle.putString("type","0");
                }else if (type.equals("1")){
                  bundle.putString("type","1");
                }
                bundle.putString("nper_id",nper_id);
                bundle.putString("order_id",item.order_id);
                intent.putExtras(bundle);
                mContext.startActivity(intent);
            }
        });
        holder.rideText.setText(mContext.getString(R.string.personal_lndiana_detail_ride,item.num));
        TimeFormatter timeFormatter=new TimeFormatter();
        // pay_time is divided by 1000 before formatting, and a non-numeric pay_time throws
        // NumberFormatException.
        holder.timesText.setText(timeFormatter.formatTime(Long.valueOf(item.pay_time) / 1000));
        return convertView;
    }

    public class IndianaDetailViewHolder{
        public TextView timesText,rideText,handleButton;
    }
}
