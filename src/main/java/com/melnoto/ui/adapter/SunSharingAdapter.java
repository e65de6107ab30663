/*
 * Binds ShareItem posts to ListView rows in one of two forms, picked by the item's complete flag.
 * With "1" the row shows a finished post: author, time, title, text, portrait and up to three
 * photos. With "0" it shows a goods card with its picture, name and period number. Portraits load
 * through the shared Volley ImageLoader and photos through Glide, and loads left over from a row's
 * earlier item are cancelled or cleared when the row is rebound. As in the announcement list,
 * showFooter makes the last position render one lazily built FooterView that passes its clicks to
 * a listener set by the caller.
 */
package com.melnoto.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.android.volley.toolbox.ImageLoader;
import com.melnoto.R;
import com.melnoto.config.Constants;
import com.melnoto.network.RequestManager;
import com.melnoto.types.Navigator;
import com.melnoto.model.ImageInfo;
import com.melnoto.model.ShareItem;
import com.melnoto.util.FooterView;
import com.melnoto.util.JsonParser;
import com.melnoto.util.TimeFormatter;

import java.util.List;

public class SunSharingAdapter extends BaseAdapter {

    /**
     * Used for inflation, strings and Glide requests; getView casts it to Activity when it builds
     * the footer, so it must be one.
     */
    private Context mContext;
    // 数据源
    private List<ShareItem> items;
    public Navigator callback;
    /**
     * Null until the first footer bind, then reused for every later one; getFooterView and
     * setFooterStatus see null before that.
     */
    private FooterView footerView;
    /**
     * When true, the last index of items is drawn as the footer in place of that post, and the
     * count stays the same.
     */
    private boolean showFooter = false;
    /**
     * Read at click time, so it may be set after the footer has been created.
     */
    private View.OnClickListener footerClickListener;


    public SunSharingAdapter(List<ShareItem> items, Context mContext, Navigator callback) {
        this.items = items;
        this.mContext = mContext;
        this.callback = callback;
    }

    public boolean getShowFooter() {
        return showFooter;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position serves as the id, so ids shift whenever items change.
        return i;
    }

    public void setShowFooter(boolean showFooter) {
        this.showFooter = showFooter;
    }


    public void setFooterClickListener(View.OnClickListener footerClickListener) {
        this.footerClickListener = footerClickListener;
    }

    private int getScreenWidth(Activity activity) {
        // Full pixel width of the default display, so the footer fills the row.
        return activity.getWindowManager().getDefaultDisplay().getWidth();
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        // With 5 posts and showFooter set, position 4 draws the footer and post 4 is not shown; an
        // empty list never matches because the last index is -1.
        if (showFooter && i == items.size() - 1) {
            if (null == footerView) {
                footerView = new FooterView(viewGroup.getContext());
                // The cast throws ClassCastException for a non-Activity context.
                AbsListView.LayoutParams params = new AbsListView.LayoutParams(getScreenWidth((Activity) mContext), ViewGroup.LayoutParams.WRAP_CONTENT);
                footerView.setLayoutParams(params);
                footerView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A null listener at click time turns the click into a no-op.
                        if (footerClickListener != null)
                            footerClickListener.onClick(v);
                    }
                });
            }
            // Each bind resets the footer to status 1, replacing any status set by a caller in
            // between.
            setFooterStatus(1);
            view = footerView;
        } else {
            ViewHolder viewHolder;
            // The footer view has no ViewHolder tag, so when the list hands it back for a post, a
            // new row is inflated.
            if (null == view || (null != view && view == footerView)) {
                viewHolder = new ViewHolder();
                view = LayoutInflater.from(mContext).inflate(R.layout.sun_sharing_item, null);
                viewHolder.userName = (TextView) view.findViewById(R.id.tv_share_user_name);
                viewHolder.time = (TextView) view.findViewById(R.id.tv_share_time);
                viewHolder.title = (TextView) view.findViewById(R.id.tv_share_title);
                viewHolder.goodsName = (TextView) view.findViewById(R.id.tv_share_com_name);
                viewHolder.number = (TextView) view.findViewById(R.id.tv_share_no);
                viewHolder.content = (TextView) view.findViewById(R.id.tv_share_content);

                viewHolder.sunGoodsName = (TextView) view.findViewById(R.id.tv_share_sun_com_name);
                viewHolder.nperId = (TextView) view.findViewById(R.id.tv_share_nper_id);
                viewHolder.shareButton = (TextView) view.findViewById(R.id.btn_share_once);
                viewHolder.imageOne = (ImageView) view.findViewById(R.id.iv_share_one);
                viewHolder.imageTwo = (ImageView) view.findViewById(R.id.iv_share_two);
                viewHolder.imageThree = (ImageView) view.findViewById(R.id.iv_share_three);
                viewHolder.portrait = (ImageView) view.findViewById(R.id.iv_share_portrait);
                viewHolder.comPic = (ImageView) view.findViewById(R.id.iv_share_com_pic);
                viewHolder.layoutTwo = (RelativeLayout) view.findViewById(R.id.ll_share_two);
                viewHolder.layoutOne = (LinearLayout) view.findViewById(R.id.ll_share_one);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }

            // A null complete throws NullPointerException in the checks below.
            ShareItem shareItem = items.get(i);
            // Finished-post form: layoutOne is shown and layoutTwo is hidden.
            if (shareItem.complete.equals("1") && !shareItem.complete.equals("")) {

                // Both visibilities are set on every bind because a recycled row may last have
                // shown the other form.
                viewHolder.layoutTwo.setVisibility(View.GONE);
                viewHolder.layoutOne.setVisibility(View.VISIBLE);
                viewHolder.userName.setText(shareItem.username);
                TimeFormatter timeFormatter = new TimeFormatter();
                // create_time must parse as a long, or Long.valueOf throws NumberFormatException.
                viewHolder.time.setText(timeFormatter.formatTime(Long.valueOf(shareItem.create_time)));
                viewHolder.title.setText(shareItem.title);
                viewHolder.goodsName.setText(shareItem.goods_name);
                viewHolder.content.setText(shareItem.content);
                // The sum is computed before the string is built. If Constants.nperBase were 1000, nper_id
                // "7" would show "1007". A non-numeric nper_id throws.
                viewHolder.number.setText(mContext.getString(R.string.newest_no, (Constants.nperBase + Integer.valueOf(shareItem.nper_id)) + ""));
                String portraitUrl = shareItem.user_face;
                // A recycled row's portrait request for its earlier item is cancelled, so it
                // cannot land on this item.
                if (viewHolder.portraitRequest != null) {
                    viewHolder.portraitRequest.cancelRequest();
                }
                // An empty user_face shows the placeholder without a request; a null one throws
                // NullPointerException.
                if (!portraitUrl.equals("")) {
                    ImageLoader.ImageListener listener = ImageLoader.getImageListener(viewHolder.portrait, R.drawable.shiwan, R.drawable.shiwan);
                    viewHolder.portraitRequest = RequestManager.getInstance().getImageLoader().get(portraitUrl, listener);
                } else {
                    // The image drawable is cleared so an earlier portrait from a recycled row
                    // cannot stay visible. The placeholder is then set as the background, not as
                    // the image.
                    viewHolder.portrait.setImageDrawable(null);
                    viewHolder.portrait.setBackgroundResource(R.drawable.shiwan);
                }
                // pic_list is parsed on every bind; an empty result leaves all three slots empty.
                List<ImageInfo> images = JsonParser.parseImageUrlList(shareItem.pic_list);
                // Only the first three parsed images are shown. The slots are filled in order, and
                // any extra entries are ignored; a slot left over is emptied, as in a new row.
                if (images.size() >= 1) {
                    String imageOneUrl = images.get(0).img_path;
                    Glide.with(mContext).load(imageOneUrl).placeholder(R.drawable.watch).error(R.drawable.watch).into(viewHolder.imageOne);
                } else {
                    // Glide.clear cancels any load still pending into this view from the row's
                    // earlier post; without it, that load could finish later and fill the slot
                    // again.
                    Glide.clear(viewHolder.imageOne);
                    viewHolder.imageOne.setImageDrawable(null);
                }
                if (images.size() >= 2) {
                    String imageTwoUrl = images.get(1).img_path;
                    Glide.with(mContext).load(imageTwoUrl).placeholder(R.drawable.watch).error(R.drawable.watch).into(viewHolder.imageTwo);
                } else {
                    Glide.clear(viewHolder.imageTwo);
                    viewHolder.imageTwo.setImageDrawable(null);
                }
                if (images.size() >= 3) {
                    String imageThreeUrl = images.get(2).img_path;
                    Glide.with(mContext).load(imageThreeUrl).placeholder(R.drawable.watch).error(R.drawable.watch).into(viewHolder.imageThree);
                } else {
                    Glide.clear(viewHolder.imageThree);
                    viewHolder.imageThree.setImageDrawable(null);
                }

            } else if (shareItem.complete.equals("0") && !shareItem.complete.equals("")) {
                // Goods-card form: layoutTwo is shown, and the finished-post views in layoutOne
                // stay hidden with their old content.
                viewHolder.layoutTwo.setVisibility(View.VISIBLE);
                viewHolder.layoutOne.setVisibility(View.GONE);
                String imgSrcUrl = shareItem.img_src;
                // Glide ties the load to comPic, so a new load replaces any request still pending
                // for the row's earlier item.
                Glide.with(mContext).load(imgSrcUrl).placeholder(R.drawable.watch).error(R.drawable.watch).into(viewHolder.comPic);
                viewHolder.sunGoodsName.setText(shareItem.goods_name);
                // The expression is read left to right: the int and the Integer are added first,
                // and the empty string is appended after, so the number is summed, not joined as
                // text.
                viewHolder.nperId.setText(mContext.getString(R.string.newest_no, Constants.nperBase + Integer.valueOf(shareItem.nper_id) + ""));
            }
        }
        return view;
    }

    public FooterView getFooterView() {
        return footerView;
    }


    /**
     * Does nothing until getView has created the footer.
     */
    public void setFooterStatus(int status) {
        if (footerView != null) {
            footerView.setStatus(status);
        }
    }

    /**
     * Caches one row's views as its tag. It holds the views of both forms, so a recycled row can
     * switch form without being inflated again.
     */
    public class ViewHolder {
        public ImageView comPic;
        public TextView userName;
        public TextView time;
        public TextView title;
        public TextView goodsName;
        public TextView number;
        public TextView content;
        public ImageView imageOne;
        public ImageView imageTwo;
        public ImageView imageThree;
        public TextView shareButton;

        public TextView sunGoodsName;
        public TextView nperId;

        public ImageView portrait;
        /**
         * The pending Volley portrait request, kept so the next bind can cancel it before starting
         * its own.
         */
        public ImageLoader.ImageContainer portraitRequest;
        public RelativeLayout layoutTwo;
        public LinearLayout layoutOne;

    }

}
