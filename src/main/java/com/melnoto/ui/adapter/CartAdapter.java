/*
 * Backs a cart list in which each row shows an item from the caller's commodities list with a
 * quantity editor, a selection checkbox and stock text, and reports changes to an
 * ItemActionListener. Quantity edits are written into the list at once. When the stored session id
 * is empty they are saved through CartDao; otherwise a POST request is sent, and modifyListener or
 * errorListener finishes the change. The row and previous quantity of the latest server edit are
 * kept in the pos and numBefore fields, so those callbacks know which row to report or roll back.
 * Checkbox states live in a static position-keyed map that the constructor rebuilds and other code
 * reads through getCheckedStates. setCartChangeListener must be called before any edit or row
 * click, since those paths call the listener without a null check.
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
import android.widget.CheckBox;
import android.widget.ImageView;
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
import com.melnoto.network.RequestManager;
import com.melnoto.types.Navigator;
import com.melnoto.util.AppPrefs;
import com.melnoto.util.JsonParser;
import com.melnoto.util.Logger;
import com.melnoto.view.CartModifyView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import de.greenrobot.event.EventBus;

public class CartAdapter extends BaseAdapter {

    /**
     * The list passed by the caller, mutated in place: quantity edits and error rollbacks write
     * detailedComnum straight into its elements.
     */
    private List<DetailedInfo> commodities;
    private Context mContext;
    public Navigator callback;
    private LayoutInflater inflater = null;
    /**
     * Static, so one map serves every CartAdapter instance and each construction replaces it;
     * getView reads it for every row, so it must hold a Boolean for each position from 0 to
     * size-1.
     */
    private static HashMap<Integer, Boolean> checkedStates;
    private ItemActionListener cartChangeListener;
    /**
     * Row and prior quantity of the most recent server edit; each new request overwrites both, and
     * the response and error handlers read them when the reply arrives.
     */
    private int pos;
    private int numBefore; // 修改前的数量，修改失败时退回
    private CartDao cartDao;

    public CartAdapter(List<DetailedInfo> commodities, Context context, Navigator callback) {
        this.commodities = commodities;
        this.mContext = context;
        this.callback = callback;
        this.inflater = LayoutInflater.from(mContext);
        checkedStates = new HashMap<Integer, Boolean>();
        cartDao = new CartDao(mContext);
        initCheckedStates();
    }

    /**
     * Marks every current position as unchecked, e.g. three items give keys 0, 1 and 2 mapped to
     * false; items added to the list later get no entry until a new adapter is built.
     */
    private void initCheckedStates() {
        for (int i = 0; i < commodities.size(); i++) {
            getCheckedStates().put(i, false);
        }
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
        // Ids are just positions, so they change when items are removed or reordered.
        return position;
    }

    public void setCartChangeListener(ItemActionListener listener) {
        cartChangeListener = listener;
    }

    /**
     * Reuses the row's CartViewHolder when a recycled view is passed, then rebinds every widget
     * and both listeners from the item at this position, since a recycled row still carries the
     * previous item's values. The quantity editor is bounded by minTimes, parsed to an int, and
     * remainNum.
     */
    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        CartViewHolder cartHolder;
        if (view == null) {
            view = inflater.inflate(R.layout.bin_detailed_list_item, null);
            cartHolder = new CartViewHolder();
            cartHolder.nameText = (TextView) view.findViewById(R.id.tv_detailed_commodity_name);
            cartHolder.commodityImage = (ImageView) view.findViewById(R.id.iv_detailed_commodity);
            cartHolder.areaImage = (ImageView) view.findViewById(R.id.iv_ten_detailed);
            cartHolder.participationText = (TextView) view.findViewById(R.id.tv_detailed_assengers);
            cartHolder.surplusText = (TextView) view.findViewById(R.id.tv_detailed_surplus);
            cartHolder.checkBox = (CheckBox) view.findViewById(R.id.cb_detail_btn);
            cartHolder.itemLayout = (RelativeLayout) view.findViewById(R.id.rl_detail_item);
            cartHolder.modifyView = (CartModifyView) view.findViewById(R.id.cart_modify_view);
            view.setTag(cartHolder);
        } else {
            cartHolder = (CartViewHolder) view.getTag();
        }
        // Read once per bind and captured by the listener below; an empty session id means no
        // logged-in user and selects the local CartDao path.
        final DetailedInfo info = commodities.get(position);
        final String userSid = AppPrefs.getInstance(mContext).getUserSid();
        Logger.logError("最小数量：" + info.minTimes);
        cartHolder.nameText.setText(info.name);
        cartHolder.modifyView.setMinNum(Integer.valueOf(info.minTimes));
        cartHolder.modifyView.setMaxNum(info.remainNum);
        cartHolder.modifyView.setType(info.deposerType);
        cartHolder.modifyView.setCurNum(info.detailedComnum);
        //直接修改购物车commodities
        cartHolder.modifyView.setListener(new CartModifyView.QuantityChangeListener() {
            @Override
            public void onQuantityChanged(int quantity, int itemPosition) {
                // The old quantity is saved before the list is overwritten so a failed server
                // update can restore it; the list changes first in both branches.
                int before = commodities.get(itemPosition).detailedComnum;
                commodities.get(itemPosition).detailedComnum = quantity;
                // Not logged in: a fresh DetailedInfo that copies this row's fields with the new
                // quantity is handed to CartDao, and the listener is told at once with action "1"
                // because there is no server reply to wait for.
                if (userSid.equals("")) {
                    DetailedInfo updatedInfo = new DetailedInfo();
                    updatedInfo.setNper_id(info.nper_id);
                    updatedInfo.setSumTimes(info.sumTimes);
                    updatedInfo.setMinTimes(info.minTimes);
                    updatedInfo.setName(info.name);
                    updatedInfo.setImageSrc(info.imageSrc);
                    updatedInfo.setUnitPrice(info.unitPrice);
                    updatedInfo.setRemainNum(info.remainNum);
                    updatedInfo.setDeposerType(info.deposerType);
                    updatedInfo.setDetailedComnum(quantity);
                    cartDao.setGoodsCount(updatedInfo);
                    cartChangeListener.onCartNumChanged(quantity, position, "1", false);
                } else {
                    // Logged in: row and old quantity are parked in fields for modifyListener and
                    // errorListener, which report or roll back once the request finishes.
                    pos = itemPosition;
                    numBefore = before;
                    modifyCartNum(String.valueOf(quantity), info.cartId, userSid);
                }
            }
        }, position);
        cartHolder.participationText.setText(mContext.getString(R.string.detailed_commodity_assengers, info.sumTimes));
        String totalNumber = mContext.getString(R.string.detailed_commodity_surplus, Integer.valueOf(info.remainNum));
        SpannableString styledText = new SpannableString(totalNumber);

        // Colors characters from index 3 up to two before the end in blue; for a 10-character
        // string that is indices 3 to 7, leaving the first three and the last two in the default
        // color.
        styledText.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.color_blue)),
                3, styledText.length() - 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        cartHolder.surplusText.setText(styledText);

        final String imageUrl = info.imageSrc;
        Glide.with(mContext)
                .load(imageUrl)
                .placeholder(R.drawable.watch)
                .error(R.drawable.watch)
                .into(cartHolder.commodityImage);

        // Type "2" shows the area badge; any other value hides it, which also clears a badge left
        // on a recycled row.
        if (info.deposerType.equals("2")) {
            cartHolder.areaImage.setVisibility(View.VISIBLE);
        } else {
            cartHolder.areaImage.setVisibility(View.GONE);
        }

        // Checkboxes appear only while the app-wide cartEditMode flag is set, but the checked
        // state below is bound in both modes.
        if (!APP.cartEditMode) {
            cartHolder.checkBox.setVisibility(View.GONE);
        } else {
            cartHolder.checkBox.setVisibility(View.VISIBLE);
        }
        cartHolder.checkBox.setChecked(getCheckedStates().get(position));

        cartHolder.itemLayout.setOnClickListener(new RelativeLayout.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.logError(" " + String.valueOf(getCheckedStates().get(position)));
                // Clicking the row does not flip the map itself; it sends action "2" with quantity
                // 0 and the opposite of the stored state, e.g. a stored true yields checked false,
                // leaving the listener to update the selection.
                if (getCheckedStates().get(position) == true) {
                    cartChangeListener.onCartNumChanged(0, position, "2", false);
                } else if (getCheckedStates().get(position) == false) {
                    cartChangeListener.onCartNumChanged(0, position, "2", true);
                }
            }
        });

        return view;
    }

    public class CartViewHolder {
        public TextView nameText;
        public ImageView commodityImage;
        public TextView participationText;
        public TextView surplusText;
        public CheckBox checkBox;
        public RelativeLayout itemLayout;
        public CartModifyView modifyView;
        public ImageView areaImage;
    }

    /*
     * 修改购物车商品数量
     */
    public void modifyCartNum(String num, String cartId, String sid) {
        // Sends cart_id, num and session_id as POST form parameters with the retry policy below;
        // the reply goes to modifyListener, or to errorListener on a Volley error.
        Map<String, String> params = new HashMap<String, String>();
        params.put("cart_id", cartId);
        params.put("num", num);
        params.put("session_id", sid);
        String URL = "https://www.mall.example/index.php/api/Cart/modifyCartNum";
        StringParamsRequest modifyRequest = new StringParamsRequest(Request.Method.POST, URL, modifyListener, errorListener, params);
        modifyRequest.setRetryPolicy(getRetryPolicy());
        RequestManager.getInstance().addRequest(modifyRequest, this);
    }

    /**
     * 修改数量成功监听回调函数
     */
    public Response.Listener<String> modifyListener = new Response.Listener<String>() {
        @Override
        public void onResponse(String response) {
            handleResponse(response);
        }

        // A "200" code means success: the new cart total is broadcast as a CartAddedEvent, and the
        // item count returned by the server, not the locally entered one, is reported with action
        // "1" for the row saved in pos. Any other code only shows the server's message, and the
        // list keeps the edited quantity.
        public void handleResponse(String response) {
            Logger.logError("购物车数量4:  " + response);
            String code = JsonParser.getCode(response);
            if (code.equals("200")) {
                String cartNum = JsonParser.getCartNum(response);
                EventBus.getDefault().post(new CartAddedEvent(cartNum));
                int itemNum = Integer.valueOf(JsonParser.getNum(response));
                Logger.logError("数量：" + itemNum);
                cartChangeListener.onCartNumChanged(itemNum, pos, "1", false);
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
        @Override
        public void onErrorResponse(VolleyError error) {
            // 修改失败：数量退回服务器上的数量，并提示用户
            commodities.get(pos).detailedComnum = numBefore;
            // The quantity at pos has just been set back to numBefore; notifying redraws the rows
            // so the editor shows the restored number. Timeouts, server errors and lost
            // connections each get their own toast, and other errors get none.
            notifyDataSetChanged();
            if (error instanceof TimeoutError) {
                Toast.makeText(mContext, R.string.base_msg_timeout, Toast.LENGTH_SHORT).show();
            } else if (error instanceof ServerError) {
                Toast.makeText(mContext, R.string.base_msg_errorrequest, Toast.LENGTH_SHORT).show();
            } else if (error instanceof NoConnectionError) {
                Toast.makeText(mContext, R.string.base_msg_nolink, Toast.LENGTH_SHORT).show();
            } else {

            }
        }
    };

    /**
     * Volley's DefaultRetryPolicy with a 10000 ms first timeout, one retry and multiplier 1.0, so
     * the retry's timeout grows by 10000 × 1.0 to 20000 ms.
     */
    public RetryPolicy getRetryPolicy() {
        return new DefaultRetryPolicy(10000, 1, 1.0f);
    }

    /**
     * Returns the static map built by the most recent constructor itself, so callers that change
     * it change what getView binds.
     */
    public static HashMap<Integer, Boolean> getCheckedStates() {
        return checkedStates;
    }

    /**
     * action is "1" for quantity changes, where curNum is the new count, and "2" for selection
     * toggles, where curNum is 0 and checked is the requested new state.
     */
    public interface ItemActionListener {
        void onCartNumChanged(int curNum, int position, String action, boolean checked);
    }
}
