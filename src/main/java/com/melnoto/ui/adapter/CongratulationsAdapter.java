/*
 * Supplies and binds the rows of an LJAdverView ticker of winners from UserAccount records.
 * createView inflates an empty row, and bindView fills it with a tinted user name, how long ago
 * the record was created and the goods name, then makes the row open CommodityDetailActivity for
 * that record's nper_id.
 */
package com.melnoto.ui.adapter;

import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.melnoto.R;
import com.melnoto.model.UserAccount;
import com.melnoto.ui.activity.CommodityDetailActivity;
import com.melnoto.util.LJAdverView;
import com.melnoto.util.TimeFormatter;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class CongratulationsAdapter {
    /**
     * Set once in the constructor and never null or empty afterwards, since the constructor throws
     * on either case.
     */
    private List<UserAccount> records;

    /**
     * These fields are overwritten on every bindView, so they only point at the last bound row.
     */
    private TextView usernameText;
    private TextView timeText;
    private TextView commodityText;

    public CongratulationsAdapter(List<UserAccount> records) {
        this.records = records;
        // A null or empty list is rejected with a RuntimeException, so the ticker is never built
        // with nothing to show.
        if (records == null || records.isEmpty()) {
            throw new RuntimeException("nothing to show");
        }
    }

    public int getCount() {
        return records == null ? 0 : records.size();
    }

    public UserAccount getRecord(int position) {
        return records.get(position);
    }

    public View createView(final LJAdverView ljAdverView){
        // Inflated with no parent, so the row layout's own layout_ attributes are not applied
        // here.
        return LayoutInflater.from(ljAdverView.getContext()).inflate(R.layout.ljview_itme,null);
    }

    public void bindView(View view, final UserAccount record){
        usernameText=(TextView) view.findViewById(R.id.tv_congratulations_uername);
        timeText=(TextView) view.findViewById(R.id.tv_congratulations_time);
        commodityText=(TextView) view.findViewById(R.id.tv_congratulations_commodity);

        //用户名着色
        String usernameStr=view.getContext().getString(R.string.lndiana_congratulations_uername,record.username);
        SpannableString usernameStyle = new SpannableString(usernameStr);
        // Tints from index 2 to the end, leaving the first two characters of the formatted label
        // in the default colour.
        usernameStyle.setSpan(new ForegroundColorSpan(view.getContext().getResources().getColor(R.color.color_blue)), 2, usernameStyle.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        usernameText.setText(usernameStyle);

        //时间计算
        TimeFormatter timeFormatter = new TimeFormatter();
        String curTimeStr = timeFormatter.getCurrentTime();
        // create_time is divided by 1000 before formatting, and Long.valueOf throws if it is not
        // numeric.
        String createTimeStr = timeFormatter.formatTime(Long.valueOf(record.create_time) / 1000);
        // Both strings are parsed back with this pattern; a mismatch throws ParseException, which
        // the catch below absorbs and leaves the time text unset.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date curDate;
        Date createDate;
        try {
            curDate = format.parse(curTimeStr);
            createDate = format.parse(createTimeStr);
            // The difference is split into whole days, hours and minutes: 90061000 ms gives 1 day,
            // 1 hour and 1 minute, and only the largest non-zero unit is shown.
            long diff = curDate.getTime() - createDate.getTime();
            long days = diff / (1000 * 60 * 60 * 24);
            long hours = (diff - days * (1000 * 60 * 60 * 24)) / (1000 * 60 * 60);
            long minutes = (diff - days * (1000 * 60 * 60 * 24) - hours * (1000 * 60 * 60))/ (1000 * 60);
            if(days>0){
                timeText.setText(view.getContext().getString(R.string.lndiana_congratulations_daystime, days+""));
            } else if(hours>0){
                timeText.setText(view.getContext().getString(R.string.lndiana_congratulations_hourstime, hours+""));
            } else{
                // Under one minute, nothing is written, so the row keeps whatever time text it had
                // before.
                if(minutes>0){
                    timeText.setText(view.getContext().getString(R.string.lndiana_congratulations_mintime, minutes+""));
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        commodityText.setText(record.goods_name);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(view.getContext(),CommodityDetailActivity.class);
                Bundle bundle=new Bundle();
                // The detail screen receives the record's nper_id under the key "commodity_id".
                bundle.putString("commodity_id",record.nper_id);
                intent.putExtras(bundle);
                view.getContext().startActivity(intent);
            }
        });
    }
}
