/*
 * Binds ImageItem entries to rows showing a name and an image fetched from img_path by the shared
 * Volley ImageLoader, recycling inflated rows through a ClassificationHolder kept in the view's
 * tag.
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
import com.melnoto.model.ImageItem;
import com.melnoto.network.RequestManager;
import com.melnoto.types.Navigator;

import java.util.List;

public class ClassificationAdapter extends BaseAdapter {

    /**
     * Caches the name and image views of one inflated row so recycled rows skip findViewById.
     */
    public class ClassificationHolder{
        public ImageView imageView;

        public TextView nameView;
    }

    // 上下文
    private Context mContext;

    // 数据源
    private List<ImageItem> items;

    public Navigator callback;

    public ClassificationAdapter(List<ImageItem> objects, Context mContext, Navigator callback) {
        super();
        items = objects;

        this.mContext = mContext;
        this.callback = callback;
    }

    public int getCount() {
        return items.size();
    }

    /**
     * Returns the ImageItem itself; position must be below getCount.
     */
    public Object getItem(int position) {
        return items.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ClassificationHolder holder = null;
        // Inflation and lookups happen only for a new row; a recycled row takes its holder back
        // from the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.class_fication_item, null);
            holder = new ClassificationHolder();

            holder.nameView = (TextView) convertView
                    .findViewById(R.id.tv_class);
            holder.imageView = (ImageView) convertView
                    .findViewById(R.id.iv_class);
            convertView.setTag(holder);

        } else {
            holder = (ClassificationHolder) convertView.getTag();
        }

        ImageItem imageItem = items.get(position);

        holder.nameView.setText(imageItem.name);
        // img_path must be non-null; an empty string skips the network load.
        String imgUrl = imageItem.img_path;
        if(!imgUrl.equals("")){
            // Volley shows the watch drawable as placeholder while loading and again if the load
            // fails.
            ImageLoader.ImageListener listener= ImageLoader.getImageListener(holder.imageView,R.drawable.watch,R.drawable.watch);
            RequestManager.getInstance().getImageLoader().get(imgUrl,listener);
        }else{
            // The watch drawable is set as the view's background, not as its image content.
            holder.imageView.setBackgroundResource(R.drawable.watch);
        }
        return convertView;
    }
}
