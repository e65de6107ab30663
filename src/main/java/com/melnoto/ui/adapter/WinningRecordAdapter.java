/*
 * Binds WinningRecord entries to rows showing the goods image, name, a total, period number, lucky
 * number, period, announce time, and a status shown either as an action button or as a status
 * text. When footerShown is true, the last position of the list is drawn as one shared FooterView
 * instead of a record; it is created on first use, set to status 1 each time it is drawn, and
 * forwards taps to footerClickListener. Record rows are inflated anew on every call rather than
 * recycled. Tapping a row or its button starts WinningRecordActivity with the record at that
 * position.
 */
package com.melnoto.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.melnoto.R;
import com.melnoto.config.Constants;
import com.melnoto.model.WinningRecord;
import com.melnoto.network.RequestManager;
import com.melnoto.types.Navigator;
import com.melnoto.ui.activity.WinningRecordActivity;
import com.melnoto.util.FooterView;
import com.melnoto.util.TimeFormatter;

import java.util.List;

public class WinningRecordAdapter extends BaseAdapter {

    /**
     * Holds one row's child views; it is set as the view's tag, though getView never reads it back
     * because rows are not reused.
     */
    public class WinningRecordHolder{
        public TextView totalAssengersView;
        public TextView periodNoView;
        public TextView luckyNumberView;
        public TextView periodView;
        public TextView timeView;
        public ImageView commodityImageView;
        public TextView commodityNameView;
        public LinearLayout itemLayout;
        public Button actionButton;
        public TextView statusView;
    }

    // 上下文
    private Context mContext;
    /**
     * Created on the first getView call that draws the footer and kept for the adapter's lifetime;
     * before that it is null, so setFooterStatus does nothing and getFooterView returns null.
     */
    private FooterView footerView;

    // 数据源
    private List<WinningRecord> items;

    public Navigator callback;

    private View.OnClickListener footerClickListener;

    /**
     * getCount does not grow for the footer: with 10 records and this flag true, getCount stays 10
     * and position 9 draws the footer in place of the tenth record.
     */
    private boolean footerShown=false;

    public boolean isFooterShown(){
        return footerShown;
    }

    public WinningRecordAdapter(List<WinningRecord> objects,Context context,Navigator callback){
        super();
        items = objects;
        this.mContext = context;
        this.callback = callback;
    }

    public int getCount() {
        return items.size();
    }

    public Object getItem(int position) {
        return items.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * 显示加载项
     */
    public void setFooterShown(boolean footerShown){
        this.footerShown = footerShown;
    }
    /**
     * 设置加载项点击事件
     */
    public void setFooterClickListener(View.OnClickListener footerClickListener){
        // The footer's own listener reads this field at click time, so it may be set or replaced
        // after the footer exists.
        this.footerClickListener = footerClickListener;
    }
    /**
     * 获取屏幕宽度
     */
    @SuppressWarnings("deprecation")
    private int getScreenWidth(Activity activity) {
        // 获取屏幕宽度
        return activity.getWindowManager().getDefaultDisplay().getWidth();
    }

    public FooterView getFooterView(){
        return footerView;
    }

    /**
     * Forwards the status to the footer only once it exists; calls made earlier are dropped.
     */
    public void setFooterStatus(int status){
        if(footerView!=null){
            footerView.setStatus(status);
        }
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View view=null;

        // With an empty list, size - 1 is -1, so no position matches and no footer is drawn.
        if (footerShown && position == items.size() - 1) {
            if (footerView == null) {
                // The view is built from the parent's context, but its width comes from mContext
                // cast to Activity, so a non-Activity context throws ClassCastException here.
                footerView = new FooterView(parent.getContext());
                AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(
                        getScreenWidth((Activity) mContext),
                        AbsListView.LayoutParams.WRAP_CONTENT);
                footerView.setLayoutParams(layoutParams);
                // The wrapper reads footerClickListener when tapped and ignores the tap while that
                // field is null.
                footerView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (footerClickListener != null) {
                            footerClickListener.onClick(v);
                        }
                    }
                });
            }
            // Status 1 is set every time the footer is drawn, overwriting any status set earlier
            // through setFooterStatus.
            setFooterStatus(1);
            return footerView;
        }

        // 每次都新建列表项，不复用 convertView
        view = LayoutInflater.from(mContext).inflate(
                R.layout.winning_record_itme, null);
        WinningRecordHolder holder = new WinningRecordHolder();
        holder.commodityNameView = (TextView)view
                .findViewById(R.id.tv_winning_commodity_name);
        holder.totalAssengersView =(TextView)view
                .findViewById(R.id.tv_win_total_assengers);
        holder.periodNoView = (TextView)view
                .findViewById(R.id.tv_win_no);
        holder.luckyNumberView = (TextView)view
                .findViewById(R.id.tv_win_number);
        holder.periodView = (TextView)view
                .findViewById(R.id.tv_win_period);
        holder.timeView =(TextView) view
                .findViewById(R.id.tv_win_time);
        holder.statusView =(TextView) view
                .findViewById(R.id.tv_winning_record_tv);
        holder.commodityImageView = (ImageView) view
                .findViewById(R.id.iv_win_commodity);
        holder.itemLayout = (LinearLayout)view
                .findViewById(R.id.ll_winnig_item);
        holder.actionButton = (Button) view
                .findViewById(R.id.btn_winning_record);

        view.setTag(holder);

        WinningRecord item = items.get(position);

        String imgUrl = item.commodityImg;
        // commodityImg must be non-null; an empty string sets the watch drawable as the background
        // instead of loading.
        if (!imgUrl.equals("")) {
            ImageLoader.ImageListener listener= ImageLoader.getImageListener(holder.commodityImageView,R.drawable.watch,R.drawable.watch);
            RequestManager.getInstance().getImageLoader().get(imgUrl,listener);
        }else {
            holder.commodityImageView.setBackgroundResource(R.drawable.watch);
        }
        holder.commodityNameView.setText(item.commodityname);
        String count = mContext.getString(
                R.string.commodity_total_assengers, item.winningalways);
        holder.totalAssengersView.setText(count);
        // commoditynperid must parse as an int, or NumberFormatException is thrown; the parsed
        // value is added to Constants.nperBase before formatting.
        String no = mContext.getString(R.string.sunsharing_period_no,
                Constants.nperBase + Integer.valueOf(item.commoditynperid));
        holder.periodNoView.setText(no);
        // winningnumber is parsed the same way and added to Constants.luckNumBase.
        String num = mContext.getString(R.string.sunsharing_lucky_number,
                Constants.luckNumBase + Integer.valueOf(item.winningnumber));
        SpannableString spannableString=new SpannableString(num);
        ForegroundColorSpan colorSpan=new ForegroundColorSpan(mContext.getResources().getColor(R.color.colorAccent));
        // The accent colour covers index 5 to the end, e.g. a 12-character string gets characters
        // 5 to 11 coloured; a string shorter than 5 makes setSpan throw IndexOutOfBoundsException.
        int start =5;
        int end = spannableString.length();
        spannableString.setSpan(colorSpan,start,end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        holder.luckyNumberView.setText(spannableString);

        String period = mContext.getString(R.string.sunsharing_period,item.winningperiod);
        holder.periodView.setText(period);
        TimeFormatter formatter = new TimeFormatter();
        // winningtime must parse as a long and goes to formatDateTime as is, with no division.
        String time = formatter.formatDateTime(Long.valueOf(item.winningtime));
        String announce = mContext.getString(
                R.string.sunsharing_announce, time);
        holder.timeView.setText(announce);
        // winstatus must be non-null: "0" shows the confirm button, "1" the dividend text in
        // color_currency_red, "2" the see button, "3" and "4" both the confirm-take button, and
        // any other value the sign-already text in page_viewer_margin_color.
        if(item.winstatus.equals("0")){
            holder.actionButton.setVisibility(View.VISIBLE);
            holder.actionButton.setText(R.string.winning_record_tv_confirm);
            holder.statusView.setVisibility(View.GONE);
        }else if(item.winstatus.equals("1")){
            holder.actionButton.setVisibility(View.GONE);
            holder.statusView.setVisibility(View.VISIBLE);
            holder.statusView.setText(R.string.winning_record_dividend);
            holder.statusView.setTextColor(mContext.getResources().getColor(R.color.color_currency_red));
        }else if(item.winstatus.equals("2")){
            holder.actionButton.setVisibility(View.VISIBLE);
            holder.actionButton.setText(R.string.winning_record_tv_see);
            holder.statusView.setVisibility(View.GONE);
        }else if(item.winstatus.equals("3")){
            holder.actionButton.setText(R.string.winning_record_tv_confirm_take);
            holder.actionButton.setVisibility(View.VISIBLE);
            holder.statusView.setVisibility(View.GONE);
        }else if(item.winstatus.equals("4")){
            holder.actionButton.setText(R.string.winning_record_tv_confirm_take);
            holder.actionButton.setVisibility(View.VISIBLE);
            holder.statusView.setVisibility(View.GONE);
        }else {
            holder.actionButton.setVisibility(View.GONE);
            holder.statusView.setVisibility(View.VISIBLE);
            holder.statusView.setText(R.string.winning_record_tv_sign_already);
            holder.statusView.setTextColor(mContext.getResources().getColor(R.color.page_viewer_margin_color));
        }
        // The position is stored as a tag on the layout and the button, while the click listeners
        // below use the captured pos.
        holder.itemLayout.setTag(position);
        holder.actionButton.setTag(position);

        // Both listeners open WinningRecordActivity with the record stored under "confirmation".
        final int pos = position;
        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, WinningRecordActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("confirmation", items.get(pos));
                intent.putExtras(bundle);
                mContext.startActivity(intent);
            }
        });
        holder.actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, WinningRecordActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("confirmation", items.get(pos));
                intent.putExtras(bundle);
                mContext.startActivity(intent);
            }
        });
        // A newly inflated row is returned on every call, so the list never gets back a view it
        // passed in.
        return view;
    }

}
