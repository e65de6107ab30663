/*
 * Binds a list of GoodsInfo items to list rows, one row per item, showing the name, the
 * description and an image fetched through the shared Volley ImageLoader. Rows are recycled: a row
 * is inflated only when the list passes no convertView, and its child views are cached in an
 * ActivityHolder kept as the view's tag, which later binds read back. The list given to the
 * constructor is kept by reference, not copied, so getCount and getView always read its current
 * contents.
 */
package com.melnoto.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.melnoto.R;
import com.melnoto.model.GoodsInfo;
import com.melnoto.network.RequestManager;
import com.melnoto.types.Navigator;

import java.util.List;

public class ActivityListAdapter extends BaseAdapter {

    /**
     * Caches one row's child views, plus the image request last started for that row so a later
     * bind can cancel it.
     */
    public class ActivityHolder {
        public ImageView imageView;

        public ImageLoader.ImageContainer imageRequest;

        public TextView nameView;

        public TextView introduceView;
    }

    // 上下文
    private Context mContext;

    // 数据源
    private List<GoodsInfo> items;

    public Navigator callback;

    public ActivityListAdapter(List<GoodsInfo> objects, Context mContext, Navigator callback) {
        super();
        items = objects;

        this.mContext = mContext;
        this.callback = callback;
    }

    /**
     * The row count follows the list size directly, so a null list throws here.
     */
    public int getCount() {
        return items.size();
    }

    public Object getItem(int position) {
        return items.get(position);
    }

    /**
     * The id is the position itself, e.g. row 3 has id 3.
     */
    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ActivityHolder holder = null;
        // With no view to recycle, a new row is inflated without a parent and its views are looked
        // up once into a holder; a recycled view already carries its holder in the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.activity_list_item, null);
            holder = new ActivityHolder();
            holder.nameView = (TextView) convertView
                    .findViewById(R.id.tv_activity_name);
            holder.introduceView = (TextView) convertView
                    .findViewById(R.id.tv_activity_introduce);
            holder.imageView = (ImageView) convertView
                    .findViewById(R.id.iv_find_activity);
            convertView.setTag(holder);

        } else {
            holder = (ActivityHolder) convertView.getTag();
        }

        // position stays below getCount, so this lookup stays inside the list.
        GoodsInfo info = items.get(position);

        holder.nameView.setText(info.name);
        holder.introduceView.setText(info.desc);

        // src is used as the image URL and must be non-null. An empty string shows the watch
        // drawable without a network load.
        String imgUrl = info.src;
        // A recycled row's image request for its earlier item is cancelled, so it cannot land on
        // this item.
        if (holder.imageRequest != null) {
            holder.imageRequest.cancelRequest();
        }
        if (!imgUrl.equals("")) {
            // Volley shows the watch drawable while loading and on error, and the returned
            // container is kept so the next bind of this row can cancel it.
            ImageLoader.ImageListener listener = ImageLoader.getImageListener(holder.imageView,
                    R.drawable.watch, R.drawable.watch);
            holder.imageRequest = RequestManager.getInstance().getImageLoader().get(imgUrl, listener);
        } else {
            // Clearing the drawable lets the watch background show instead of an image left from
            // the row's earlier item.
            holder.imageView.setImageDrawable(null);
            holder.imageView.setBackgroundResource(R.drawable.watch);
        }
        return convertView;
    }

}
