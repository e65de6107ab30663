/*
 * Binds a list of LotteryInfo results to ListView rows, one row per result. Each row shows the
 * period number, open time, winner name, IP, id, lucky number and count, and loads the winner's
 * portrait through the shared Volley ImageLoader. A tap on a row writes the winner into AppPrefs
 * and then opens PersonalCenterActivity with the winner in the extras. When showFooter is set, the
 * last position is drawn by a single FooterView that is built lazily and forwards its clicks to a
 * listener set by the caller. Rows are recycled through a ViewHolder kept as the view's tag, and a
 * recycled footer is never reused as a result row.
 */
package com.melnoto.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.melnoto.R;
import com.melnoto.config.Constants;
import com.melnoto.network.RequestManager;
import com.melnoto.types.Navigator;
import com.melnoto.model.LotteryInfo;
import com.melnoto.ui.activity.PersonalCenterActivity;
import com.melnoto.util.AppPrefs;
import com.melnoto.util.FooterView;
import com.melnoto.util.TimeFormatter;

import java.util.List;

public class AnnounceAdapter extends BaseAdapter {

    /**
     * Used to inflate rows, build strings, reach AppPrefs and start the profile activity; getView
     * casts it to Activity, so it must be one.
     */
    private Context mContext;
    // 数据源
    private List<LotteryInfo> items;
    public Navigator callback;
    /**
     * Built on the first footer bind and reused for every later one; until then it is null, so
     * getFooterView returns null and setFooterStatus does nothing.
     */
    private FooterView footerView;
    /**
     * When true, the row at the last index of items is drawn as the footer instead of that item;
     * with 10 items, position 9 shows the footer and item 9 is not drawn.
     */
    private boolean showFooter = false;
    /**
     * Read only when the footer is clicked, so it may be set or replaced after the footer already
     * exists.
     */
    private View.OnClickListener footerClickListener;


    public AnnounceAdapter(List<LotteryInfo> items, Context mContext, Navigator callback) {
        this.items = items;
        this.mContext = mContext;
        this.callback = callback;
    }

    public boolean getShowFooter() {
        return showFooter;
    }

    @Override
    public int getCount() {
        // The footer takes over the last item's position rather than adding a row, so only items
        // are counted.
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position serves as the id, so an id moves to another item whenever the list changes.
        return i;
    }

    public void setShowFooter(boolean showFooter) {
        this.showFooter = showFooter;
    }


    public void setFooterClickListener(View.OnClickListener footerClickListener) {
        this.footerClickListener = footerClickListener;
    }

    private int getScreenWidth(Activity activity) {
        // Full pixel width of the default display, so the footer spans the whole row.
        return activity.getWindowManager().getDefaultDisplay().getWidth();
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        // With an empty list the last index is -1, so no position ever matches and no footer is
        // drawn.
        if (showFooter && i == items.size() - 1) {
            if (null == footerView) {
                footerView = new FooterView(viewGroup.getContext());
                // The cast throws ClassCastException unless the adapter was built with an Activity
                // context.
                AbsListView.LayoutParams params = new AbsListView.LayoutParams(getScreenWidth((Activity) mContext), ViewGroup.LayoutParams.WRAP_CONTENT);
                footerView.setLayoutParams(params);
                footerView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The listener is looked up when the click happens, so a null listener
                        // makes the click do nothing.
                        if (footerClickListener != null)
                            footerClickListener.onClick(v);
                    }
                });
            }
            // Each bind sets the footer back to status 1, which overwrites any status a caller set
            // since the last bind.
            setFooterStatus(1);
            view = footerView;
        } else {
            ViewHolder viewHolder;
            // A recycled footer carries no ViewHolder tag, so a fresh row is inflated instead of
            // reusing it.
            if (null == view || (null != view && view == footerView)) {
                view = LayoutInflater.from(mContext).inflate(R.layout.to_announce_itme, null);
                viewHolder = new ViewHolder();
                viewHolder.nper = (TextView) view.findViewById(R.id.tv_announce_nper);
                viewHolder.time = (TextView) view.findViewById(R.id.tv_announce_time);
                viewHolder.portrait = (ImageView) view.findViewById(R.id.iv_announce_portrait);
                viewHolder.address = (TextView) view.findViewById(R.id.tv_announce_address);
                viewHolder.userId = (TextView) view.findViewById(R.id.tv_announce_uiser_id);
                viewHolder.number = (TextView) view.findViewById(R.id.tv_announce_number);
                viewHolder.period = (TextView) view.findViewById(R.id.tv_announce_period);
                viewHolder.username = (TextView) view.findViewById(R.id.tv_announce_username);
                viewHolder.layoutAll = (LinearLayout) view.findViewById(R.id.ll_announce_all);
                view.setTag(viewHolder);

            } else {
                viewHolder = (ViewHolder) view.getTag();
            }
            // Declared final so the click listener below keeps this bind's result; the listener
            // itself is replaced on the next bind.
            final LotteryInfo lotteryInfo = items.get(i);
            // nper_id must parse as an int. If Constants.nperBase were 1000, "7" shows 1007.
            viewHolder.nper.setText(mContext.getString(R.string.newest_no, Integer.valueOf(Constants.nperBase + Integer.valueOf(lotteryInfo.nper_id))));
            TimeFormatter timeFormatter = new TimeFormatter();
            // open_time goes through Long.valueOf, so a null or non-numeric value throws
            // NumberFormatException. A new TimeFormatter is made on every bind.
            viewHolder.time.setText(mContext.getString(R.string.announce_time, timeFormatter.formatTime(Long.valueOf(lotteryInfo.open_time))));
            viewHolder.username.setText(mContext.getString(R.string.commodity_win_name, lotteryInfo.nickname));
            viewHolder.address.setText(mContext.getString(R.string.commodity_win_address, lotteryInfo.reg_ip));
            viewHolder.userId.setText(mContext.getString(R.string.commodity_win_id, lotteryInfo.luck_uid));
            // The lucky number is summed the same way as the period: if Constants.luckNumBase were
            // 100, luck_num "5" would show 105.
            viewHolder.number.setText(mContext.getString(R.string.sunsharing_lucky_number, Integer.valueOf(Constants.luckNumBase + Integer.valueOf(lotteryInfo.luck_num))));
            viewHolder.period.setText(mContext.getString(R.string.commodity_win_period, lotteryInfo.num));
            String portraitUrl = lotteryInfo.user_face;
            // A recycled row's portrait request for its earlier result is cancelled, so it cannot
            // land on this result.
            if (viewHolder.portraitRequest != null) {
                viewHolder.portraitRequest.cancelRequest();
            }
            // An empty user_face skips the network and shows the placeholder at once; a null
            // user_face throws NullPointerException here.
            if (!portraitUrl.equals("")) {
                // One drawable serves as both the loading image and the error image.
                ImageLoader.ImageListener listener = ImageLoader.getImageListener(viewHolder.portrait, R.drawable.shiwan, R.drawable.shiwan);
                viewHolder.portraitRequest = RequestManager.getInstance().getImageLoader().get(portraitUrl, listener);
            } else {
                viewHolder.portrait.setImageResource(R.drawable.shiwan);
            }
            // Each bind sets a new listener on the row, so a tap opens the result the row shows
            // now.
            viewHolder.layoutAll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // These preferences are written before the activity starts, so
                    // PersonalCenterActivity can read them on launch. The value passed as the user
                    // id is lotteryInfo.luck_uid, the same value sent as "uid" below.
                    AppPrefs.getInstance(mContext).setPersonalOrOther("other");
                    AppPrefs.getInstance(mContext).setOtherUserId(lotteryInfo.luck_uid);
                    Intent intent = new Intent(mContext, PersonalCenterActivity.class);
                    Bundle bundle = new Bundle();
                    // The extras carry the winner's name, id and portrait URL to the profile
                    // screen.
                    bundle.putString("name", lotteryInfo.nickname);
                    bundle.putString("uid", lotteryInfo.luck_uid);
                    bundle.putString("user_img", lotteryInfo.user_face);
                    intent.putExtras(bundle);
                    mContext.startActivity(intent);
                }
            });
        }
        return view;
    }

    public FooterView getFooterView() {
        return footerView;
    }


    /**
     * Does nothing until getView has created the footer, so a status set earlier is not kept.
     */
    public void setFooterStatus(int status) {
        if (footerView != null) {
            footerView.setStatus(status);
        }
    }

    /**
     * Holds the view references for one inflated row, stored as its tag so findViewById runs once
     * per inflation. portraitRequest keeps the pending Volley request so the next bind can cancel
     * it.
     */
    public class ViewHolder {
        public TextView nper;
        public TextView time;
        public TextView username;
        public TextView address;
        public TextView userId;
        public TextView number;
        public TextView period;
        public ImageView portrait;
        public ImageLoader.ImageContainer portraitRequest;
        public LinearLayout layoutAll;
    }
}
