/*
 * Lists goods, either for one category (type "0", by cate_id) or from the tenGoods endpoint (type
 * "1"). Both lists support pull-to-refresh and share one response listener. The "all" button adds
 * every listed item to the cart: with an empty stored session id it saves each item through
 * CartDao, otherwise it sends one batch request. A successful batch posts a CartAddedEvent that
 * updates the badge. Adding from a row plays a fly-to-cart animation on a transparent layer
 * attached to the window's decor view. In that animation, flightsInProgress, overlayReady and
 * cleanupHandler decide when the layer's views are cleared. Arguments are read in onCreate, before
 * onCreateView dereferences type.
 */
package com.melnoto.ui.fragment.other;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.lib.android.volley.toolbox.StringParamsRequest;
import com.melnoto.R;
import com.melnoto.config.CartAddedEvent;
import com.melnoto.model.LotteryPeriod;
import com.melnoto.model.DetailedInfo;
import com.melnoto.network.RequestManager;
import com.melnoto.dao.CartDao;
import com.melnoto.ui.adapter.SearchAdapter;
import com.melnoto.ui.fragment.general.CartJsonBuilder;
import com.melnoto.ui.base.BaseTitleFragment;
import com.melnoto.util.AppPrefs;
import com.melnoto.util.JsonParser;
import com.melnoto.util.Logger;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GeneralFragment extends BaseTitleFragment implements SwipeRefreshLayout.OnRefreshListener{
    private ImageView backView;
    private TextView allButton,totalView,titleView;
    private ImageView cartIcon;
    private TextView cartCountView;

    private ListView goodsList;

    private View rootView;
    /**
     * Replaced as a whole by each "200" reply. The "all" button walks this list, so it adds what
     * was last shown.
     */
    private List<LotteryPeriod> goodsItems=new ArrayList<>();
    private SearchAdapter goodsAdapter;
    private String titleText;
    private String cateId;
    /**
     * "0" loads goods by cateId and "1" loads the tenGoods list. Any other value loads nothing,
     * both on create and on refresh.
     */
    private String type;
    public CartJsonBuilder cartJsonBuilder = new CartJsonBuilder(getActivity());
    public SwipeRefreshLayout refreshLayout;
    /**
     * Mirrors the refresh spinner. It is set true before each request and false after each reply
     * is handled.
     */
    public boolean refreshing = false;
    /**
     * Local cart used only when the stored session id is empty.
     */
    private CartDao cartStore;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            titleText = bundle.getString("title");
            cateId = bundle.getString("cate_id");
            type = bundle.getString("type");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating, init, the first load and the EventBus registration happen only once per
        // cached view. This avoids registering the same subscriber twice when the view is
        // recreated.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.general_fragment, container, false);

            init();
            cartStore = new CartDao(getActivity());

            // Picks the first load the same way onRefresh does.
            if (type.equals("0")) {
                loadCategoryGoods(cateId);
            } else if (type.equals("1")){
                loadTenGoods();
            }
            // Registration here is paired with unregister in onDestroy. It makes onEventMainThread
            // receive CartAddedEvent.
            EventBus.getDefault().register(this);
        }

        // The cached view is detached from any earlier parent, because adding a view that has a
        // parent throws IllegalStateException.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Wires pull-to-refresh and looks up the views. It also builds the overlay, which needs the
     * activity's window, so it runs only while the fragment is attached.
     */
    public void init() {
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.refresh_class_layout);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorSchemeResources(R.color.holo_light_blue, R.color.holo_green, R.color.holo_pink, R.color.holo_colored);
        refreshLayout.setRefreshing(false);

        goodsList = (ListView) rootView.findViewById(R.id.mlv_general_list);
        backView = (ImageView) rootView.findViewById(R.id.iv_general_return);
        cartIcon = (ImageView) rootView.findViewById(R.id.iv_class_cart);
        titleView = (TextView) rootView.findViewById(R.id.tv_general_name);
        cartCountView = (TextView) rootView.findViewById(R.id.class_img_state);
        totalView = (TextView) rootView.findViewById(R.id.tv_general_commodity);
        allButton = (TextView) rootView.findViewById(R.id.tv_general_all);

        // The overlay layer is kept for the whole fragment lifetime. Every flying image is added
        // to it.
        overlayLayer = createOverlayLayer();

        titleView.setText(titleText);

        backView.setOnClickListener(clickListener);
        allButton.setOnClickListener(clickListener);
    }

    /**
     * Turns the spinner on, then posts cate_id. The reply goes to goodsListener and failures go to
     * errorListener.
     */
    public void loadCategoryGoods(String category) {
        refreshing = true;
        refreshLayout.setRefreshing(refreshing);
        Map<String, String> params = new HashMap<>();
        params.put("cate_id", category);
        StringParamsRequest request = new StringParamsRequest(com.android.volley.Request.Method.POST, "https://www.shop.example/index.php/api/Goods/cateGoods", goodsListener, errorListener, params);
        request.setRetryPolicy(getRetryPolicy());
        RequestManager.getInstance().addRequest(request, this);
    }


    /**
     * Same flow as the category load, but with no parameters.
     */
    public void loadTenGoods() {
        refreshing = true;
        refreshLayout.setRefreshing(refreshing);
        HashMap<String, String> params = new HashMap<>();

        StringParamsRequest request = new StringParamsRequest(com.android.volley.Request.Method.POST, "https://www.shop.example/index.php/api/Goods/tenGoods", goodsListener, errorListener, params);

        request.setRetryPolicy(getRetryPolicy());
        RequestManager.getInstance().addRequest(request, this);
    }

    /**
     * Shared by both loads, so a refresh of either type rebuilds the list through this listener.
     */
    public com.android.volley.Response.Listener<String> goodsListener = new com.android.volley.Response.Listener<String>() {
        @Override
        public void onResponse(String response) {
            handleGoodsResponse(response);
        }

        public void handleGoodsResponse(String response) {
            if (JsonParser.getCode(response).equals("200")) {
                goodsItems = JsonParser.parseNperItemList(response);

                // The total shows the list size. For example, 12 items format general_total with
                // "12", and an empty list formats it with "0".
                if (goodsItems.size() > 0) {
                    totalView.setText(getActivity().getString(R.string.general_total, "" + goodsItems.size()));
                } else {
                    totalView.setText(getActivity().getString(R.string.general_total, "0"));
                }

                // The adapter is rebuilt on each reply and receives type. Its cart-add callback
                // hands the item's image and on-screen start point to flyToCart, and the index is
                // not used.
                goodsAdapter = new SearchAdapter(goodsItems, getActivity(), listener, type);
                goodsAdapter.setCartAnimListener(new SearchAdapter.OnCartAddListener() {
                    @Override
                    public void onAddToCart(Drawable drawable, int[] startLocation, int index) {
                        flyToCart(drawable, startLocation);
                    }
                });
                goodsList.setAdapter(goodsAdapter);
                goodsAdapter.notifyDataSetChanged();
            } else {
                totalView.setText(getActivity().getString(R.string.general_total, "0"));
                showMsg(JsonParser.getMessage(response));
            }
            // The spinner is reset in both branches, so a failed code does not leave it spinning.
            refreshing = false;
            refreshLayout.setRefreshing(refreshing);
        }
    };

    public View.OnClickListener clickListener = new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_general_return:
                    getActivity().onBackPressed();
                    break;
                // An empty stored session id copies each item into the local cart. Otherwise all
                // items go to the server in one request.
                case R.id.tv_general_all://全部加入购物车
                    String userSid = AppPrefs.getInstance(getActivity()).getUserSid();
                    String userId = AppPrefs.getInstance(getActivity()).getUserId();
                    if (userSid.equals("")) {
                        // Each LotteryPeriod is mapped into a DetailedInfo. Its starting count
                        // (detailed comnum) is min_times parsed as an integer.
                        for (int i = 0; i < goodsItems.size(); i++) {
                            LotteryPeriod buyItem = goodsItems.get(i);
                            DetailedInfo goods=new DetailedInfo();
                            goods.setNper_id(buyItem.nper_id);
                            goods.setSumTimes(buyItem.sum_times);
                            goods.setMinTimes(buyItem.min_times);
                            goods.setName(buyItem.name);//商品名称
                            // Remaining count is sum_times minus participant_num, e.g. 100 - 37 gives "63".
                            // Both must parse as integers or Integer.valueOf throws
                            // NumberFormatException.
                            goods.setNum(String.valueOf(Integer.valueOf(buyItem.sum_times)-Integer.valueOf(buyItem.participant_num)));
                            goods.setImageSrc(buyItem.image_src);
                            goods.setUnitPrice(buyItem.unit_price);
                            goods.setRemainNum(buyItem.remain_num);
                            goods.setDeposerType(buyItem.deposer_type);
                            goods.setDetailedComnum(Integer.valueOf(buyItem.min_times));
                            cartStore.saveGoods(goods);
                            showMsg("加入购物车成功！");
                        }
                    } else {
                        // Builds an array such as
                        // [{"nper_id":"a","num":"1"},{"nper_id":"b","num":"5"}], which adds each
                        // item at its min_times count.
                        try {
                            JSONArray list = new JSONArray();
                            for (int i = 0; i < goodsItems.size(); i++) {
                                LotteryPeriod buyItem = goodsItems.get(i);
                                JSONObject item = new JSONObject();

                                item.put("nper_id", buyItem.nper_id);
                                item.put("num", buyItem.min_times);
                                list.put(item);
                            }
                            addAllToCart(userId, userSid, list.toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
            }
        }
    };

    /**
     * On "200" it posts the server's cart count as a CartAddedEvent, which updates this badge and
     * reaches any other registered subscriber. Any other code shows the server message as a Toast.
     */
    public com.android.volley.Response.Listener<String> cartAddListener = new com.android.volley.Response.Listener<String>() {
        @Override
        public void onResponse(String response) {
            handleAddCartResponse(response);
        }

        public void handleAddCartResponse(String response) {
            Logger.logError("购物车数量1:  " + response);
            if (JsonParser.getCode(response).equals("200")) {
                String cartNum = JsonParser.getCartNum(response);
                EventBus.getDefault().post(new CartAddedEvent(cartNum));
                showMsg("加入购物车成功！");
            } else {
                Toast.makeText(getActivity(), JsonParser.getMessage(response), Toast.LENGTH_SHORT).show();
            }
        }
    };

    @Override
    public void onRefresh() {
        if (type.equals("0")) {
            loadCategoryGoods(cateId);
        } else if (type.equals("1")){
            loadTenGoods();
        }
    }

    /**
     * Invoked on the main thread for each CartAddedEvent. The value must parse as an integer. For
     * example, 0 hides the badge, 37 shows "37", and 150 shows "99+".
     */
    public void onEventMainThread(CartAddedEvent event) {
        Logger.logError("数量：" + event.getValue());
        Integer num = Integer.valueOf(event.getValue());
        if (num >= 1) {
            cartCountView.setVisibility(View.VISIBLE);
            if (num > 99) cartCountView.setText("99+");
            else cartCountView.setText(num + "");
        } else
            cartCountView.setVisibility(View.GONE);
    }

    /**
     * Sends uid, session_id and the JSON array string as cart_info. The reply is handled by
     * cartAddListener.
     */
    public void addAllToCart(String uid, String sessionId, String buyItems) {
        Map<String, String> params = new HashMap<>();
        params.put("uid", uid);
        params.put("session_id", sessionId);
        params.put("cart_info", buyItems);
        StringParamsRequest request = new StringParamsRequest(com.android.volley.Request.Method.POST, "https://www.shop.example/index.php/api/Cart/allAddCart", cartAddListener, errorListener, params);
        request.setRetryPolicy(getRetryPolicy());
        RequestManager.getInstance().addRequest(request, this);
    }

    //动画效果集
    private int ANIM_DURATION = 1000;
    /**
     * Number of flights started but not yet ended. Overlay cleanup is requested only when it drops
     * back to 0.
     */
    private int flightsInProgress = 0;

    /**
     * While overlayReady is false, another flight is simply added beside any running ones. When it
     * is true, the layer's views are removed first. The finally block then leaves overlayReady
     * true whether or not that succeeded.
     */
    private void flyToCart(Drawable drawable, int[] startLocation) {
        if (!overlayReady) {
            runFlyAnimation(drawable, startLocation);
        } else {
            try {
                overlayLayer.removeAllViews();
                overlayReady = false;
                runFlyAnimation(drawable, startLocation);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                overlayReady = true;
            }
        }
    }

    /**
     * Adds the image to the overlay and places it at the start point through margins, as a 90dp
     * square. The margins take effect only because the container is a FrameLayout.
     */
    private View addFlyingView(ViewGroup container, View img, int[] startLocation) {
        int x = startLocation[0];
        int y = startLocation[1];

        container.addView(img);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(dpToPx(getActivity(), 90.0f),
                dpToPx(getActivity(), 90.0f));
        params.leftMargin = x;
        params.topMargin = y;
        img.setPadding(5, 5, 5, 5);
        img.setLayoutParams(params);

        return img;
    }

    /**
     * Rounds half up. For example, 90dp at density 0.75 gives 67.5 + 0.5 = 68.0, which truncates
     * to 68px.
     */
    private int dpToPx(Context c, float dp) {
        float density = c.getResources().getDisplayMetrics().density;
        return (int) (density * dp + 0.5f);
    }

    private FrameLayout overlayLayer;
    /**
     * The image shrinks from 1.5x to nothing around a pivot at 10% of its size, turns 180 degrees
     * about its centre and moves toward the cart. It is drawn at 60% opacity, and fillAfter keeps
     * the final state.
     */
    private void runFlyAnimation(Drawable drawable, int[] startLocation) {
        Animation scaleSmallAnim = new ScaleAnimation(1.5f, 0f, 1.5f, 0f,
                Animation.RELATIVE_TO_SELF, 0.1f, Animation.RELATIVE_TO_SELF,
                0.1f);
        scaleSmallAnim.setDuration(ANIM_DURATION);
        scaleSmallAnim.setFillAfter(true);
        ImageView startView = new ImageView(getActivity());
        startView.setImageDrawable(drawable);

        final View view = addFlyingView(overlayLayer, startView, startLocation);
        view.setAlpha(0.6f);

        int[] endLocation = new int[2];
        cartIcon.getLocationInWindow(endLocation);

        // The horizontal shift is the cart's absolute window x, while the vertical shift is the
        // difference from the start. For example, start (40, 800) and cart (600, 100) give a
        // translation of (600, -700).
        int x = endLocation[0];
        int y = endLocation[1] - startLocation[1];

        TranslateAnimation translateAnim = new TranslateAnimation(0, x, 0, y);
        RotateAnimation rotateAnim = new RotateAnimation(0f, 180f, Animation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        rotateAnim.setDuration(ANIM_DURATION);
        translateAnim.setDuration(ANIM_DURATION);
        // True makes the three parts share one interpolator.
        AnimationSet set = new AnimationSet(true);
        set.setFillAfter(true);
        set.addAnimation(rotateAnim);
        set.addAnimation(scaleSmallAnim);
        set.addAnimation(translateAnim);
        set.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // Counted at start, so overlapping flights keep the overlay from being cleared
                // under each other.
                flightsInProgress++;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // When the last running flight ends, the overlay is flagged ready and message 0
                // asks the handler to clear it.
                flightsInProgress--;
                if (flightsInProgress == 0) {

                    overlayReady = true;
                    cleanupHandler.sendEmptyMessage(0);
                }

            }
        });

        view.startAnimation(set);

    }

    private boolean overlayReady = false;
    /**
     * Created with the no-argument constructor, so it runs on the looper of the thread that built
     * the fragment. It clears the overlay, ignores any exception and resets overlayReady to false.
     */
    private Handler cleanupHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    try {
                        overlayLayer.removeAllViews();
                    } catch (Exception e) {

                    }
                    overlayReady = false;
                    break;
            }
        }
    };

    /**
     * Adds a full-size transparent FrameLayout to the decor view. Flying images drawn in it sit
     * above the fragment's layout and can cross to the cart icon.
     */
    private FrameLayout createOverlayLayer() {
        ViewGroup decor = (ViewGroup) getActivity().getWindow().getDecorView();
        FrameLayout layout = new FrameLayout(getActivity());
        layout.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        layout.setBackgroundResource(android.R.color.transparent);
        decor.addView(layout);
        return layout;
    }
    @Override
    public void onLowMemory() {
        overlayReady = true;
        try {
            overlayLayer.removeAllViews();
        } catch (Exception e) {
            e.printStackTrace();
        }
        overlayReady = false;
        super.onLowMemory();
    }

}
