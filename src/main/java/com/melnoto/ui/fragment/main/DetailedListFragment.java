/*
 * Shows the shopping cart, loaded from the local CartDao when the stored session id is empty and
 * from the server cart-list API otherwise, in a ListView backed by CartAdapter. The balance is the
 * sum of quantity × unit price over all items. A text toggle switches between shopping mode
 * (settle) and edit mode (check items, select all, delete). Several pieces of shared state must
 * change together: the commodities list, selectedCount, inEditMode (mirrored in APP.cartEditMode)
 * and CartAdapter's static checked-state map keyed by list position. Network calls go through
 * RequestManager, and the Response.Listener fields rebuild the adapter and summary when replies
 * arrive.
 */
package com.melnoto.ui.fragment.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.lib.android.volley.toolbox.StringParamsRequest;
import com.melnoto.APP;
import com.melnoto.R;
import com.melnoto.config.CartAddedEvent;
import com.melnoto.network.RequestManager;
import com.melnoto.model.DetailedInfo;
import com.melnoto.dao.CartDao;
import com.melnoto.ui.adapter.CartAdapter;
import com.melnoto.ui.activity.ConfirmOrderActivity;
import com.melnoto.ui.activity.LoginActivity;
import com.melnoto.ui.base.BaseLifeCycleFragment;
import com.melnoto.util.AppPrefs;
import com.melnoto.util.JsonParser;
import com.melnoto.util.Logger;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 商品一览Fragment
 */
public class DetailedListFragment extends BaseLifeCycleFragment implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * Cached across onCreateView calls, so inflation, init and the first load happen only once per
     * fragment instance.
     */
    private View rootView;

    /**
     * Shows its spinner while loadCartList is waiting for the server; onRefresh and
     * cartListResponse drive it through the refreshing flag.
     */
    public SwipeRefreshLayout refreshLayout;

    private ListView listView;
    private CartAdapter adapter;
    private TextView deleteText;
    private TextView selectedCountText;
    private TextView totalText;
    private TextView balanceText;
    private Button settlementButton;
    private Button deleteButton;
    private LinearLayout shoppingLayout;
    private LinearLayout deleteLayout;
    private RelativeLayout listLayout;
    private RelativeLayout emptyLayout;
    private CheckBox allCheckBox;

    /**
     * 被选择的个数
     */
    private int selectedCount;

    /**
     * An empty string means not logged in and selects the local-DAO path over the server path. It
     * is re-read in onCreateView, refreshData and settlement, and the adapter listeners read it
     * when they fire.
     */
    private String sessionId;
    /**
     * Built as "[id,id,...]"; kept as a field because confirmOrderResponse forwards the same
     * string to ConfirmOrderActivity.
     */
    private StringBuilder settlementCartIds;
    /**
     * Built as "[id,id,...]" from the checked items before deleteCart posts it; deleteResponse
     * empties it after success.
     */
    private StringBuilder deleteCartIds;
    /**
     * Request code passed to startActivityForResult when settlement is attempted without a
     * session.
     */
    private final int loginRequestCode = 0;
    /**
     * Replaced wholesale by refreshData and cartListResponse. Adapter positions and CartAdapter's
     * checked-state keys index into whichever list is current.
     */
    private List<DetailedInfo> commodities = new ArrayList<>();
    /**
     * Checked items gathered by the delete handler; the local-delete path hands them to
     * cartDao.deleteGoods.
     */
    private List<DetailedInfo> selectedItems = new ArrayList<>();

    /**
     * Local cart store, used only while no session id is stored.
     */
    private CartDao cartDao;

    /**
     * Kept equal to APP.cartEditMode; every path that flips one flips the other.
     */
    private boolean inEditMode = false;

    /**
     * 是否正在刷新
     */
    public boolean refreshing = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only the first call inflates, wires the views and loads data; later calls reuse the same
        // tree.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.detailedlist_fragment, container, false);
            init();
            sessionId = AppPrefs.getInstance(getActivity()).getUserSid();
            // Must exist before refreshData, because the logged-out path reads items from it
            // straight away.
            cartDao = new CartDao(getActivity());
            refreshData();
        }
        // A View can have only one parent, so the cached root is detached from its previous
        // container before it is returned for re-attachment.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    public void init() {
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.refresh_cart_layout);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorSchemeResources(R.color.holo_light_blue, R.color.holo_green,
                R.color.holo_pink, R.color.holo_colored);
        // The spinner starts hidden; it is turned on only when a server load begins.
        refreshLayout.setRefreshing(false);  // 初始 设为 false

        settlementButton = (Button) rootView.findViewById(R.id.btn_detailed_settlement);
        deleteButton = (Button) rootView.findViewById(R.id.btn_detailed_delete);
        shoppingLayout = (LinearLayout) rootView.findViewById(R.id.ll_detailed_shopping);
        deleteLayout = (LinearLayout) rootView.findViewById(R.id.ll_detailed_delete);
        listLayout = (RelativeLayout) rootView.findViewById(R.id.rl_detailed_list);
        emptyLayout = (RelativeLayout) rootView.findViewById(R.id.rl_detail_pass);
        deleteText = (TextView) rootView.findViewById(R.id.tv_detail_delete);
        selectedCountText = (TextView) rootView.findViewById(R.id.tv_detailed_num);
        totalText = (TextView) rootView.findViewById(R.id.tv_detailed_total);
        balanceText = (TextView) rootView.findViewById(R.id.tv_detailed_balance);
        listView = (ListView) rootView.findViewById(R.id.lv_detailed_view);
        allCheckBox = (CheckBox) rootView.findViewById(R.id.cb_detail_allcommodity);
        // All four click targets share one listener that dispatches on view id.
        settlementButton.setOnClickListener(actionClickListener);
        deleteText.setOnClickListener(actionClickListener);
        deleteButton.setOnClickListener(actionClickListener);
        allCheckBox.setOnClickListener(actionClickListener);
    }

    /**
     * 监听单击事件
     */
    public View.OnClickListener actionClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                /** 结算 */
                case R.id.btn_detailed_settlement:
                    // The session is re-read here, so a login that finished since the last refresh
                    // takes effect without reloading the list.
                    sessionId = AppPrefs.getInstance(getActivity()).getUserSid();
                    if (!sessionId.equals("")) {
                        settlementCartIds = new StringBuilder();
                        settlementCartIds.append("[");
                        // Joins the cart id of every item in commodities, whatever its check
                        // state. For example, ids 7 and 9 give "[7,9]"; an empty list gives "[]".
                        for (int i = 0; i < commodities.size(); i++) {
                            settlementCartIds.append(commodities.get(i).cartId);
                            if (i < commodities.size() - 1) {
                                settlementCartIds.append(",");
                            }
                        }
                        settlementCartIds.append("]");
                        confirmOrder(settlementCartIds.toString());
                    } else {
                        // With no session, the user is sent to log in instead of to the order
                        // request.
                        Intent intent = new Intent(getActivity(), LoginActivity.class);
                        startActivityForResult(intent, loginRequestCode);
                    }
                    break;
                /** 编辑按钮 */
                case R.id.tv_detail_delete:
                    // Entering edit mode: the toggle text changes, the delete bar replaces the
                    // shopping bar, and the item listener is swapped for one that tracks
                    // checkboxes.
                    if (!inEditMode) {
                        deleteText.setText(R.string.detailed_commodity_success);
                        APP.cartEditMode = true;
                        inEditMode = true;
                        selectedCountText.setText("已选中0项");
                        deleteLayout.setVisibility(View.VISIBLE);
                        shoppingLayout.setVisibility(View.GONE);
                        adapter.notifyDataSetChanged();
                        // While this listener is installed, only action "2" (checkbox) events are
                        // handled, and quantity events ("1") are ignored. This is why leaving edit
                        // mode reloads the list.
                        adapter.setCartChangeListener(new CartAdapter.ItemActionListener() {
                            @Override
                            public void onCartNumChanged(int curNum, int position, String action, boolean checked) {
                                if (action.equals("2")) {
                                    // The adapter's static map and the item's isChecked flag are
                                    // updated together; delete reads isChecked, and select-all
                                    // reads the map.
                                    CartAdapter.getCheckedStates().put(position, checked);
                                    commodities.get(position).isChecked = checked;
                                    if (checked) {
                                        selectedCount += 1;
                                    } else {
                                        selectedCount -= 1;
                                    }
                                    // The select-all box mirrors whether the count has reached the
                                    // list size. For example, with 3 items, checking the third
                                    // makes selectedCount 3 and ticks the box.
                                    if (selectedCount == commodities.size()) {
                                        allCheckBox.setChecked(true);
                                    } else {
                                        allCheckBox.setChecked(false);
                                    }
                                    adapter.notifyDataSetChanged();
                                    selectedCountText.setText("已选中" + selectedCount + "项");
                                }
                            }
                        });
                    } else {
                        // Leaving edit mode clears every check in both the map and the items and
                        // resets the count before showing the shopping bar again.
                        deleteText.setText(R.string.detailed_commodity_up);
                        APP.cartEditMode = false;
                        inEditMode = false;
                        for (int i = 0; i < commodities.size(); i++) {
                            CartAdapter.getCheckedStates().put(i, false);
                            commodities.get(i).isChecked = false;
                        }
                        selectedCount = 0;
                        allCheckBox.setChecked(false);
                        deleteLayout.setVisibility(View.GONE);
                        shoppingLayout.setVisibility(View.VISIBLE);
                        adapter.notifyDataSetChanged();
                        refreshData(); // 重新加载列表，恢复数量修改的监听
                    }
                    break;
                /** 全选 */
                case R.id.cb_detail_allcommodity:
                    // isChecked already holds the new state toggled by this click.
                    if (allCheckBox.isChecked()) {
                        for (int i = 0; i < commodities.size(); i++) {
                            CartAdapter.getCheckedStates().put(i, true);
                            commodities.get(i).isChecked = true;
                        }
                        // Every item is now checked, so the count jumps straight to the list size
                        // rather than being incremented per item.
                        selectedCount = commodities.size();
                        dataChanged();
                    } else {
                        for (int i = 0; i < commodities.size(); i++) {
                            // Only positions that were true are decremented, so the count stays
                            // consistent. For example, 2 of 3 checked drops to 0, not -1.
                            if (CartAdapter.getCheckedStates().get(i)) {
                                CartAdapter.getCheckedStates().put(i, false);
                                commodities.get(i).isChecked = false;
                                selectedCount -= 1;
                            }
                        }
                        dataChanged();
                    }
                    break;
                /** 删除 */
                case R.id.btn_detailed_delete:
                    // Uses the sessionId field as last read, not a fresh value from AppPrefs.
                    if (!sessionId.equals("")) { // 服务器删除
                        selectedItems.clear();
                        for (int i = 0; i < commodities.size(); i++) {
                            if (commodities.get(i).isChecked) {
                                selectedItems.add(commodities.get(i));
                            }
                        }
                        deleteCartIds = new StringBuilder();
                        deleteCartIds.append("[");
                        for (int i = 0; i < selectedItems.size(); i++) {
                            deleteCartIds.append(selectedItems.get(i).cartId);
                            if (i < selectedItems.size() - 1) {
                                deleteCartIds.append(",");
                            }
                        }
                        deleteCartIds.append("]");
                        Logger.logError("cart_id" + deleteCartIds.toString());
                        // With nothing checked, no request is sent; only a prompt is shown.
                        if (selectedItems.size() > 0) {
                            deleteCart(deleteCartIds.toString());
                        } else {
                            showMsg("请先选择要删除的商品！");
                        }
                    } else { // 本地删除
                        // The logged-out path deletes from the local store, resets edit mode here,
                        // and then reloads from the DAO.
                        for (int i = 0; i < commodities.size(); i++) {
                            if (commodities.get(i).isChecked) {
                                selectedItems.add(commodities.get(i));
                            }
                        }
                        if (selectedItems.size() > 0) {
                            cartDao.deleteGoods(selectedItems);
                            deleteText.setText(R.string.detailed_commodity_up); // 删除本地商品后，恢复初始状态
                            APP.cartEditMode = false;
                            inEditMode = false;
                            for (int i = 0; i < commodities.size(); i++) {
                                CartAdapter.getCheckedStates().put(i, false);
                            }
                            selectedCount = 0;
                            allCheckBox.setChecked(false);
                            deleteLayout.setVisibility(View.GONE);
                            shoppingLayout.setVisibility(View.VISIBLE);
                            refreshData();
                        } else {
                            showMsg("请先选择要删除的商品！");
                        }
                    }
                    break;
            }
        }
    };

    //	获取服务器删除响应数据
    public Response.Listener<String> deleteResponse = new Response.Listener<String>() {

        @Override
        public void onResponse(String response) {
            // Any reply dismisses the progress dialog first; only code "200" changes state.
            Logger.logError("购物车数量:  " + response);
            dismissProgress();
            if (JsonParser.getCode(response).equals("200")) {
                String cartNum = JsonParser.getCartNum(response);
                // Broadcasts the server's new cart count so EventBus subscribers can update it.
                EventBus.getDefault().post(new CartAddedEvent(cartNum));
                deleteCartIds.delete(0, deleteCartIds.length());
                selectedCount = 0;
                deleteText.setText(R.string.detailed_commodity_up); // 删除商品后，恢复初始状态
                APP.cartEditMode = false;
                inEditMode = false;
                allCheckBox.setChecked(false);
                deleteLayout.setVisibility(View.GONE);
                shoppingLayout.setVisibility(View.VISIBLE);
                // The old list is rebound briefly. loadCartList then fetches the fresh list, and
                // cartListResponse replaces both the list and the adapter.
                adapter = new CartAdapter(commodities, getActivity(), listener);
                listView.setAdapter(adapter);
                deleteCartIds.delete(0, deleteCartIds.length());
                loadCartList(sessionId);
            } else {
                showMsg(JsonParser.getMessage(response));
            }
        }

    };

    /**
     * 获取服务器删除响应结果
     *
     * @param cartIds 购物车标识
     */
    public void deleteCart(String cartIds) {
        // Opens a progress dialog that deleteResponse dismisses. Failures go to errorListener
        // instead.
        showProgressMessage(getResources().getString(R.string.general_load));
        Map<String, String> params = new HashMap<>();
        params.put("uid", uid);
        params.put("cart_id", cartIds);
        params.put("session_id", sessionId);
        StringParamsRequest request = new StringParamsRequest(Request.Method.POST, "https://www.shop.example/index.php/api/Cart/deleteCart",
                deleteResponse, errorListener, params);
        request.setRetryPolicy(getRetryPolicy());
        // The fragment is passed as the request tag to RequestManager.
        RequestManager.getInstance().addRequest(request, this);
    }

    //	获取服务器结算响应数据
    public Response.Listener<String> confirmOrderResponse = new Response.Listener<String>() {

        @Override
        public void onResponse(String response) {
            // The progress dialog opened by confirmOrder is closed before the result is checked.
            dismissProgress();
            Logger.logError("确认订单：" + response);
            if (JsonParser.getCode(response).equals("200")) {
                Intent intent = new Intent(getActivity(), ConfirmOrderActivity.class);
                Bundle bundle = new Bundle();
                // The order screen receives the raw response JSON and the same cart-id list that
                // was sent.
                bundle.putString("order", response);
                bundle.putString("cart_id", settlementCartIds.toString());
                intent.putExtras(bundle);
                startActivity(intent);
            } else {
                showMsg(JsonParser.getMessage(response));
            }
        }

    };

    /**
     * 获取服务器结算响应结果
     *
     * @param cartIds 购物车标识
     */
    public void confirmOrder(String cartIds) {
        showProgressMessage(getResources().getString(R.string.general_load));
        // Fresh session and user ids are read into locals that shadow the sessionId field; the
        // field itself is left unchanged.
        String sessionId = AppPrefs.getInstance(getActivity()).getUserSid();
        String uid = AppPrefs.getInstance(getActivity()).getUserId();
        Map<String, String> params = new HashMap<>();
        params.put("uid", uid);
        params.put("cart_id", cartIds);
        params.put("session_id", sessionId);
        StringParamsRequest request = new StringParamsRequest(Request.Method.POST, "https://www.shop.example/index.php/api/Order/confirmOrder",
                confirmOrderResponse, errorListener, params);
        request.setRetryPolicy(getRetryPolicy());
        RequestManager.getInstance().addRequest(request, this);
    }

    /**
     * Used by select-all to redraw the rows and refresh the "selected N items" label from
     * selectedCount.
     */
    private void dataChanged() {
        adapter.notifyDataSetChanged();
        selectedCountText.setText("已选中" + selectedCount + "项");
    }

    /**
     * 加载购物车列表
     */
    public void refreshData() {
        // Decides the data source on every call, so logging in or out between refreshes switches
        // between local and server loading.
        sessionId = AppPrefs.getInstance(getActivity()).getUserSid();
        if (sessionId.equals("")) { // 未登录，从本地列表中获取
            // Clears any earlier delete selection before the local list is reloaded.
            selectedItems.clear();
            commodities = cartDao.getAllGoods();
            if (commodities.size() > 0) {
                adapter = new CartAdapter(commodities, getActivity(), listener);
                // In the local path, only quantity events (action "1") are handled, and only while
                // the session is still empty when they fire.
                adapter.setCartChangeListener(new CartAdapter.ItemActionListener() {
                    @Override
                    public void onCartNumChanged(int curNum, int position, String action, boolean checked) {
                        if (sessionId.equals("")) {
                            if (action.equals("1")) { // 加减按钮
                                commodities.get(position).num = String.valueOf(curNum);
                                // Recomputes the whole total on each change. For example, items 2
                                // × "3.5" and 1 × "10" give 17.0, shown via float-to-string. A
                                // non-numeric unitPrice makes Float.valueOf throw.
                                float balances = 0;
                                for (int i = 0; i < commodities.size(); i++) {
                                    float count = commodities.get(i).detailedComnum;
                                    float perPrice = Float.valueOf(commodities.get(i).unitPrice);
                                    balances += count * perPrice;
                                }
                                balanceText.setText(getResources().getString(R.string.detailed_balance, balances + ""));
                            }
                        }
                    }
                });
                listView.setAdapter(adapter);
                adapter.notifyDataSetChanged();
                totalText.setText(getResources().getString(R.string.detailed_total, commodities.size() + ""));
                updateSummary(); // 更新摘要
            } else {
                shoppingLayout.setVisibility(View.GONE);
                deleteText.setVisibility(View.GONE);
                listLayout.setVisibility(View.GONE);
                emptyLayout.setVisibility(View.VISIBLE);
            }
        } else { // 已登录，从服务器加载购物车列表
            // Returns at once; the list and summary are filled in later by cartListResponse.
            loadCartList(sessionId);
        }
    }

    /**
     * 更新摘要
     */
    public void updateSummary() {
        // Uses the same quantity × unit-price sum as the listeners and also chooses between the
        // list view and the empty view.
        if (commodities.size() > 0) {
            float balances = 0;
            for (int i = 0; i < commodities.size(); i++) {
                float count = commodities.get(i).detailedComnum;
                float perPrice = Float.valueOf(commodities.get(i).unitPrice);
                balances += count * perPrice;
            }
            balanceText.setText(getResources().getString(R.string.detailed_balance, balances + ""));
            shoppingLayout.setVisibility(View.VISIBLE);
            listLayout.setVisibility(View.VISIBLE);
            deleteText.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
        } else {
            shoppingLayout.setVisibility(View.GONE);
            deleteText.setVisibility(View.GONE);
            listLayout.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
        }
    }

    //	获取服务器数据列表响应数据
    public Response.Listener<String> cartListResponse = new Response.Listener<String>() {

        @Override
        public void onResponse(String response) {
            // Handles the reply to loadCartList, both the initial load and the reload after a
            // server delete.
            Logger.logError("购物车数量3:  " + response);
            if (JsonParser.getCode(response).equals("200")) {
                // Replaces the list rather than mutating it, so the adapter is rebuilt around the
                // new instance.
                commodities = JsonParser.parseCartList(response);
                adapter = new CartAdapter(commodities, getActivity(), listener);
                adapter.setCartChangeListener(new CartAdapter.ItemActionListener() {
                    @Override
                    public void onCartNumChanged(int curNum, int position, String action, boolean checked) {
                        // The server path records the new quantity in detailedComnum, the field
                        // the total is computed from.
                        if (!sessionId.equals("")) {
                            if (action.equals("1")) { // 加减按钮
                                commodities.get(position).detailedComnum = curNum;
                                float balances = 0;
                                for (int i = 0; i < commodities.size(); i++) {
                                    float count = commodities.get(i).detailedComnum;
                                    float perPrice = Float.valueOf(commodities.get(i).unitPrice);
                                    balances += count * perPrice;
                                }
                                balanceText.setText(getResources().getString(R.string.detailed_balance, balances + ""));
                            }
                        }
                    }
                });
                listView.setAdapter(adapter);
                totalText.setText(getResources().getString(R.string.detailed_total, commodities.size() + ""));
                updateSummary(); // 更新摘要
            } else {
                // A non-200 reply empties the cart view and shows the empty layout.
                commodities.clear();
                updateSummary();
            }
            // The spinner started by loadCartList is stopped in both branches.
            refreshing = false;
            refreshLayout.setRefreshing(refreshing);
        }

    };

    /**
     * 加载购物车列表
     *
     * @param sessionId 用户SessionId
     */
    public void loadCartList(String sessionId) {
        // Marks a load in progress before sending, so onRefresh keeps the spinner showing until
        // the reply arrives.
        refreshing = true;
        refreshLayout.setRefreshing(refreshing);
        // The session id comes from the caller, but the user id is always read fresh from
        // AppPrefs.
        String uid = AppPrefs.getInstance(getActivity()).getUserId();
        Map<String, String> params = new HashMap<>();
        params.put("uid", uid);
        params.put("session_id", sessionId);
        StringParamsRequest request = new StringParamsRequest(Request.Method.POST, "https://www.shop.example/index.php/api/Cart/cartList",
                cartListResponse, errorListener, params);
        request.setRetryPolicy(getRetryPolicy());
        RequestManager.getInstance().addRequest(request, this);
    }

    @Override
    public void onRefresh() {
        refreshData();
        refreshLayout.setRefreshing(refreshing);
    }

    @Override
    public void onShow() {
        refreshData();
    }

    @Override
    public void onHide() {
        if (inEditMode) {
            deleteText.setText(R.string.detailed_commodity_up);
            APP.cartEditMode = false;
            inEditMode = false;
            for (int i = 0; i < commodities.size(); i++) {
                CartAdapter.getCheckedStates().put(i, false);
                commodities.get(i).isChecked = false;
            }
            selectedCount = 0;
            allCheckBox.setChecked(false);
            deleteLayout.setVisibility(View.GONE);
            shoppingLayout.setVisibility(View.VISIBLE);
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

}
