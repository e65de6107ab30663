/*
 * Binds WinnerInfo entries to rows showing the user's avatar, nickname, a count, a registration IP
 * text and a short time derived from pay_time. The avatar is loaded by Glide with the watch
 * drawable as placeholder and error image and an EffectTransformation applied. Tapping a row's
 * user area records in AppPrefs that another user is being viewed, stores that user's id, and
 * starts PersonalCenterActivity with the name, uid and face URL as extras. Rows are recycled
 * through convertView with a CommodityDetailHolder kept in the view's tag.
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

import com.bumptech.glide.Glide;
import com.melnoto.R;
import com.melnoto.model.WinnerInfo;
import com.melnoto.types.Navigator;
import com.melnoto.ui.activity.PersonalCenterActivity;
import com.melnoto.util.AppPrefs;
import com.melnoto.util.EffectTransformation;
import com.melnoto.util.TimeFormatter;

import java.util.List;

public class CommodityDetailAdapter extends BaseAdapter {

    public class CommodityDetailHolder {
        public ImageView picView;
        public TextView userNameView;
        public TextView countView;
        public TextView ipView;
        public TextView timeView;
        public RelativeLayout userLayout;

    }

    // 上下文
    private Context mContext;
    /**
     * Public and kept by reference; getCount and getView read it on every call, so a changed list
     * shows on the next redraw.
     */
    public List<WinnerInfo> users;

    public Navigator callback;

    public CommodityDetailAdapter(List<WinnerInfo> users, Context mContext,
                                  Navigator callback) {
        super();
        this.mContext = mContext;
        this.callback = callback;
        this.users = users;
    }

    public int getCount() {
        return users.size();
    }

    public Object getItem(int position) {
        return users.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * Defers to BaseAdapter, which reports every row as enabled.
     */
    @Override
    public boolean isEnabled(int position) {
        return super.isEnabled(position);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        CommodityDetailHolder holder = null;
        // The holder is created before inflation but filled only after the row exists, then stored
        // as the tag for recycled binds.
        if (convertView == null) {
            holder = new CommodityDetailHolder();
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.commodity_detailed_list_item, null);
            //获取所有控件
            holder.picView = (ImageView) convertView
                    .findViewById(R.id.mi_commodity_pic);
            holder.userNameView = (TextView) convertView
                    .findViewById(R.id.tv_commodity_user_name);
            holder.countView = (TextView) convertView
                    .findViewById(R.id.tv_commodity_count);
            holder.ipView = (TextView) convertView
                    .findViewById(R.id.tv_commodity_user_ip);
            holder.timeView = (TextView) convertView
                    .findViewById(R.id.tv_commodity_time);
            holder.userLayout= (RelativeLayout) convertView.findViewById(R.id.rl_com_personal);
            convertView.setTag(holder);

        } else {
            holder = (CommodityDetailHolder) convertView.getTag();
        }
        final WinnerInfo winnerInfo = users.get(position);
        //给控件赋值
        String faceUrl = winnerInfo.user_face;

        // Glide ties the request to mContext and to this ImageView, so loading into a recycled row
        // replaces the load started for its earlier item.
        Glide.with(mContext)
                .load(faceUrl)
                .placeholder(R.drawable.watch)
                .error(R.drawable.watch)
                .transform(new EffectTransformation(mContext))
                .into(holder.picView);

        // nick_name is shown as the user name and is also passed on as "name" in the click handler
        // below, so both uses must change together.
        holder.userNameView.setText(winnerInfo.nick_name);
        // Both strings are format resources: count fills the first one's placeholder and reg_ip
        // fills the second's.
        String quantity = mContext.getString(R.string.commodity_detail_period_count,
                winnerInfo.count);
        holder.countView.setText(quantity);
        String ipText = mContext.getString(R.string.commodity_win_address,winnerInfo.reg_ip);
        holder.ipView.setText(ipText);
        // A new TimeFormatter is created on every bind.
        TimeFormatter timeFormatter=new TimeFormatter();
        // pay_time must parse as a long, or NumberFormatException is thrown. It is divided by 1000
        // with integer division, e.g. "1700000000123" becomes 1700000000.
        String time=timeFormatter.formatShortTime(Long.valueOf(winnerInfo.pay_time)/1000);
        holder.timeView.setText(time);
        // A fresh listener is set on each bind, replacing the one from the row's earlier item, and
        // it captures this bind's winnerInfo.
        holder.userLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both preferences are written before startActivity is called.
                AppPrefs.getInstance(mContext).setPersonalOrOther("other");
                AppPrefs.getInstance(mContext).setOtherUserId(winnerInfo.uid);
                // The activity is started from mContext; outside an Activity context Android
                // requires FLAG_ACTIVITY_NEW_TASK, which is not set here.
                Intent intent = new Intent(mContext, PersonalCenterActivity.class);
                Bundle b = new Bundle();
                b.putString("name",winnerInfo.nick_name);
                b.putString("uid", winnerInfo.uid);
                b.putString("user_img", winnerInfo.user_face);
                intent.putExtras(b);
                mContext.startActivity(intent);
            }
        });
        return convertView;
    }

}
