/*
 * Lists search results, one LotteryPeriod per row, with participation counts, a progress bar, an
 * add-to-cart button and a tap area that opens the detail screen. When the stored session id is
 * empty, the add button saves the item locally through CartDao. Otherwise it posts an addCart
 * request whose reply reaches addCartListener or errorListener. After either branch, the optional
 * OnCartAddListener receives the row image, its window position and the row index. A successful
 * server add broadcasts the new cart total as a CartAddedEvent on the default EventBus.
 */
package com.melnoto.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.lib.android.volley.toolbox.StringParamsRequest;
import com.melnoto.APP;
import com.melnoto.R;
import com.melnoto.config.CartAddedEvent;
import com.melnoto.dao.CartDao;
import com.melnoto.model.DetailedInfo;
import com.melnoto.model.LotteryPeriod;
import com.melnoto.network.RequestManager;
import com.melnoto.types.Navigator;
import com.melnoto.ui.activity.CommodityDetailActivity;
import com.melnoto.ui.fragment.general.CartJsonBuilder;
import com.melnoto.util.AppPrefs;
import com.melnoto.util.JsonParser;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import de.greenrobot.event.EventBus;

public class SearchAdapter extends BaseAdapter {

    private List<LotteryPeriod> commodities;
    private Context mContext;
    public Navigator callback;
    private String type;
    private OnCartAddListener cartAnimListener;
    private CartDao cartDao;

    public CartJsonBuilder cartJsonBuilder;

    public SearchAdapter(List<LotteryPeriod> commodities, Context context, Navigator callback, String type) {
        this.commodities = commodities;
        this.mContext = context;
        this.callback = callback;
        this.type = type;
        cartJsonBuilder = new CartJsonBuilder(mContext);
        cartDao = new CartDao(mContext);
    }

    /**
     * Receives the row's current image drawable, its window x and y in a two-element array, and
     * the row position.
     */
    public interface OnCartAddListener {
        void onAddToCart(Drawable drawable, int[] startLocation, int pos);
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
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        // Final because the button listener below reads the image view from it at click time.
        final SearchViewHolder searchHolder;
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.comm_search_item, null);
            searchHolder = new SearchViewHolder();
            searchHolder.nameText = (TextView) view.findViewById(R.id.tv_search_commodity_name);
            searchHolder.commodityImage = (ImageView) view.findViewById(R.id.iv_search_commodity);
            searchHolder.areaImage = (ImageView) view.findViewById(R.id.iv_search_area);
            searchHolder.participationText = (TextView) view.findViewById(R.id.tv_search_participation);
            searchHolder.surplusText = (TextView) view.findViewById(R.id.tv_search_surplus);
            searchHolder.joinButton = (Button) view.findViewById(R.id.btn_search_jiondetail);
            searchHolder.progressBar = (ProgressBar) view.findViewById(R.id.pb_search_progressbar);
            searchHolder.abroadLayout = (RelativeLayout) view.findViewById(R.id.rl_search_abroad);
            view.setTag(searchHolder);
        } else {
            searchHolder = (SearchViewHolder) view.getTag();
        }
        final LotteryPeriod period = commodities.get(position);
        searchHolder.nameText.setText(period.name);
        // sum_times and participant_num are numeric strings; remaining is total minus sales, e.g.
        // 100 and 40 show 60 remaining and fill the bar to 40 of 100.
        final int total = Integer.valueOf(period.sum_times);
        final int sales = Integer.valueOf(period.participant_num);
        searchHolder.participationText.setText(mContext.getString(R.string.product_total_assengers, period.sum_times));
        searchHolder.surplusText.setText(mContext.getString(R.string.product_surplus_assengers, "" + (total - sales)));
        searchHolder.progressBar.setMax(total);
        searchHolder.progressBar.setProgress(sales);

        final String imageUrl = period.image_src;
        Glide.with(mContext)
                .load(imageUrl)
                .placeholder(R.drawable.watch)
                .error(R.drawable.watch)
                .into(searchHolder.commodityImage);
        // Rebuilt on every bind so it captures this row's period and holder, not those of a
        // recycled row's earlier item.
        searchHolder.joinButton.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The ids are read at click time from the app-wide context, so a login made after
                // the row was drawn is seen.
                String sid = AppPrefs.getInstance(APP.appContext).getUserSid();
                String uid = AppPrefs.getInstance(APP.appContext).getUserId();
                // Empty session id: the item is stored locally with its remaining count as num and
                // min_times as the starting quantity, and a success toast shows at once.
                if (sid.equals("")) {
                    DetailedInfo info = new DetailedInfo();
                    info.setNper_id(period.nper_id);
                    info.setSumTimes(period.sum_times);
                    info.setMinTimes(period.min_times);
                    info.setName(period.name);
                    // Same total-minus-participants figure as the surplus text, e.g. 100 and 40
                    // give "60".
                    info.setNum(String.valueOf(Integer.valueOf(period.sum_times) - Integer.valueOf(period.participant_num)));
                    info.setImageSrc(period.image_src);
                    info.setUnitPrice(period.unit_price);
                    info.setRemainNum(period.remain_num);
                    info.setDeposerType(period.deposer_type);
                    info.setDetailedComnum(Integer.valueOf(period.min_times));
                    cartDao.saveGoods(info);
                    Toast.makeText(APP.appContext, "加入购物车成功！", Toast.LENGTH_SHORT).show();
                } else {
                    // Logged in: requests min_times units; the outcome is reported later by
                    // addCartListener or errorListener.
                    addToCart(uid, sid, period.nper_id, period.min_times);
                }
                // Runs right after the save or the request is started, without waiting for the
                // server, and only if setCartAnimListener was called.
                if (cartAnimListener != null) {
                    int[] startLocation = new int[2];// 一个整型数组，用来存储商品图片在窗口中的X、Y坐标
                    searchHolder.commodityImage.getLocationInWindow(startLocation);// 获取商品图片在窗口中的X、Y坐标
                    Drawable drawable = searchHolder.commodityImage.getDrawable();
                    cartAnimListener.onAddToCart(drawable, startLocation, position);
                }
            }
        });

        // Type "2" shows the area badge and type "1" hides it.
        if (period.deposer_type.equals("2")) {
            searchHolder.areaImage.setVisibility(View.VISIBLE);
        } else if (period.deposer_type.equals("1")) {
            searchHolder.areaImage.setVisibility(View.GONE);
        }
        // Tapping the row opens CommodityDetailActivity with the period's nper_id under the extra
        // key commodity_id.
        searchHolder.abroadLayout.setOnClickListener(new RelativeLayout.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, CommodityDetailActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("commodity_id", period.nper_id);
                intent.putExtras(bundle);
                mContext.startActivity(intent);
            }
        });
        return view;
    }

    public class SearchViewHolder {
        public TextView nameText;
        public ImageView commodityImage;
        public TextView participationText;
        public TextView surplusText;
        public Button joinButton;
        public ProgressBar progressBar;
        public ImageView areaImage;
        public RelativeLayout abroadLayout;
    }

    public void setCartAnimListener(OnCartAddListener listener) {
        this.cartAnimListener = listener;
    }

    /**
     * Posts uid, session_id, nper_id and num as form parameters; this adapter is passed to
     * RequestManager along with the request.
     */
    public void addToCart(final String userId, final String sId, final String commodityId, final String commodityNumber) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("uid", userId);
        params.put("session_id", sId);
        params.put("nper_id", commodityId);
        params.put("num", commodityNumber);
        String URL = "https://www.mall.example/index.php/api/Cart/addCart";
        StringParamsRequest addCartRequest = new StringParamsRequest(Request.Method.POST, URL, addCartListener, errorListener, params);
        addCartRequest.setRetryPolicy(getRetryPolicy());
        RequestManager.getInstance().addRequest(addCartRequest, this);
    }

    public Response.Listener<String> addCartListener = new Response.Listener<String>() {
        @Override
        public void onResponse(String response) {
            handleAddResponse(response);
        }

        public void handleAddResponse(String response) {
            // Only a "200" code counts as success and posts the cart total from the reply; any
            // other code shows the message the server sent.
            String code = JsonParser.getCode(response);
            if (code.equals("200")) {
                String cartNum = JsonParser.getCartNum(response);
                EventBus.getDefault().post(new CartAddedEvent(cartNum));
                Toast.makeText(mContext, "添加成功！", Toast.LENGTH_SHORT).show();
            } else {
                String message = JsonParser.getMessage(response);
                Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * 错误回调
     */
    public Response.ErrorListener errorListener = new Response.ErrorListener() {
        // Shows a toast for timeouts, server errors and lost connections and nothing for other
        // errors; no local state needs restoring, since the server path changes nothing locally
        // before the request.
        @Override
        public void onErrorResponse(VolleyError error) {
            if (error instanceof TimeoutError) {
                Toast.makeText(mContext, R.string.base_msg_timeout, Toast.LENGTH_SHORT).show();
            } else if (error instanceof ServerError) {
                Toast.makeText(mContext, R.string.base_msg_errorrequest, Toast.LENGTH_SHORT).show();
            } else if (error instanceof NoConnectionError) {
                Toast.makeText(mContext, R.string.base_msg_nolink, Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * Volley's DefaultRetryPolicy with a 10000 ms first timeout, one retry and multiplier 1.0, so
     * the retry waits up to 20000 ms.
     */
    public RetryPolicy getRetryPolicy() {
        return new DefaultRetryPolicy(10000, 1, 1.0f);
    }

}
