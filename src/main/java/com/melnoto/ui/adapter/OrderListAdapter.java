/*
 * Shows a read-only list of NameInfo rows, each with a name and a count line built from a
 * formatted string resource. getView recycles rows through ConfirmViewHolder and binds them from
 * the list given to the constructor.
 */
package com.melnoto.ui.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melnoto.R;
import com.melnoto.model.NameInfo;
import com.melnoto.types.Navigator;

import java.util.List;

public class OrderListAdapter extends BaseAdapter {

    private List<NameInfo> commodities;
    private Context mContext;
    public Navigator callback;
    public OrderListAdapter(List<NameInfo> commodities, Context context, Navigator callback) {
        this.commodities = commodities;
        this.mContext = context;
        this.callback = callback;
    }

    @Override
    public int getCount() {
        return commodities.size();
    }

    @Override
    public Object getItem(int position) {
        return commodities.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they shift if the list changes.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        
        ConfirmViewHolder confirmHolder;  
        // A new row is inflated only when no recycled view is given; its two TextViews are looked
        // up once and kept in the view's tag.
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.confirm_order_item, null);
            
            confirmHolder = new ConfirmViewHolder();
            confirmHolder.nameText = (TextView) view.findViewById(R.id.tv_confirm_name);
            confirmHolder.numberText = (TextView) view.findViewById(R.id.tv_confirm_number);
            view.setTag(confirmHolder);  
        } else {  
            confirmHolder = (ConfirmViewHolder) view.getTag();  
        }
        
        // Every bind overwrites both texts, so nothing from a recycled row's earlier item remains.
        NameInfo info = commodities.get(position);
        confirmHolder.nameText.setText(info.name);
        String totalNumber = mContext.getString(R.string.commodity_win_number, info.num);
        SpannableString styledText = new SpannableString(totalNumber);  

        // Colors from the start up to two characters before the end gray; a 9-character string
        // gets indices 0 to 6 gray, and its last two keep the layout's color.
        styledText.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.gray_font)), 
        		0, styledText.length()-2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        confirmHolder.numberText.setText(styledText);

        return view;
    }
    
    public class ConfirmViewHolder {  
        public TextView nameText;
        public TextView numberText;
    }

}
