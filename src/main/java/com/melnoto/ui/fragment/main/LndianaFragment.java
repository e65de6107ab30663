/*
 * Builds a shop home screen: a banner carousel, a scrolling winners ticker, a sortable goods grid
 * that pages in tens, and a grid of items awaiting a draw whose countdown triggers a reload.
 * onCreateView inflates the layout once, wires views in init, then sends several POST requests
 * whose Volley listeners fill adapters and views when replies arrive. The goods grid shares state
 * across loadGoods, loadMoreGoods and their listeners: type picks the sort, goodsOffset advances
 * by 10 per page, and noMoreGoods and loadingGoods stop repeat requests. Adding an item to the
 * cart plays a fly-to-cart animation on a transparent overlay laid over the window, which is
 * emptied once every running animation has ended.
 */
package com.melnoto.ui.fragment.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lib.android.volley.toolbox.StringParamsRequest;
import com.melnoto.R;
import com.melnoto.network.RequestManager;
import com.melnoto.config.BannerItem;
import com.melnoto.types.Navigator;
import com.melnoto.model.WebInfo;
import com.melnoto.model.WinningRecord;
import com.melnoto.model.UserAccount;
import com.melnoto.model.LotteryItem;
import com.melnoto.model.RunningItem;
import com.melnoto.ui.adapter.CommodityGridAdapter;
import com.melnoto.ui.adapter.CongratulationsAdapter;
import com.melnoto.ui.adapter.NewestGridAdapter;
import com.melnoto.ui.activity.ClassificationActivity;
import com.melnoto.ui.activity.CommodityDetailActivity;
import com.melnoto.ui.activity.GeneralActivity;
import com.melnoto.ui.activity.SearchActivity;
import com.melnoto.ui.activity.SignActivity;
import com.melnoto.ui.activity.SunSharingActivity;
import com.melnoto.ui.activity.WebActivity;
import com.melnoto.ui.base.BaseLifeCycleFragment;
import com.melnoto.ui.fragment.general.AccountLogin;
import com.melnoto.util.BottomScrollView;
import com.melnoto.util.CycleViewPager;
import com.melnoto.util.LJAdverView;
import com.melnoto.util.MyGridView;
import com.melnoto.util.AppPrefs;
import com.melnoto.util.UpdateChecker;
import com.melnoto.util.ChannelUtil;
import com.melnoto.util.JsonParser;
import com.melnoto.util.Logger;
import com.melnoto.util.WinTipsPopup;
import com.melnoto.util.ImageUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Fragment that also acts as its own swipe-to-refresh listener, so pulling down runs onRefresh to
 * reload the current goods sort and the draw grid.
 */
public class LndianaFragment extends BaseLifeCycleFragment implements SwipeRefreshLayout.OnRefreshListener{

    /**
     * Inflated root, kept across onCreateView calls so the layout is built and its data loaded
     * only once per fragment instance.
     */
    private View view;
    private ImageView searchIcon,upArrow,lowerArrow,logoView;
    private RelativeLayout classLayout,areaLayout,sunSharingLayout,problemLayout,progressLayout,demandLayout,popularityLayout,newestLayout,signLayout;
    private LinearLayout loadMoreLayout,newAllLayout;
    private TextView footText,progressText,demandText,popularityText,newestText,newMoreText;
    private MyGridView goodsGrid,newGoodsGrid;
    private CycleViewPager cycleViewPager;
    private String TAG="LndianaFragment";
    /**
     * Holds n+2 views for n banners, in wrap-around order: a copy of the last banner, every
     * banner, then a copy of the first.
     */
    private List<ImageView> bannerImages = new ArrayList<>();  //轮播ImageView集合
    /**
     * One BannerItem per carousel entry, built by initBanner from carouselData in the same order.
     */
    private List<BannerItem> bannerItems = new ArrayList<>();
    private List<UserAccount> adverList = new ArrayList<>();
    private List<LotteryItem> goodsList = new ArrayList<>();
    private LJAdverView adverView;
    private BottomScrollView bottomScrollView;
    private CommodityGridAdapter goodsAdapter;
    private NewestGridAdapter newGoodsAdapter;
    /**
     * demandDescending decides the next demand tap: false means the tap asks for total_desc, true
     * means total_asc. loadingGoods is true from loadGoods until its success or error listener
     * runs, and onRefresh does nothing while it is set.
     */
    private boolean demandDescending = false,loadingGoods = false;
    /**
     * type is the sort key sent with every goods request, kept so load-more pages follow the
     * current sort; appNewOpen is read from preferences after the system config is applied, and
     * "1" reveals the draw grid.
     */
    private String sessionId,type = "hot",appNewOpen;
    /**
     * goodsOffset is the offset sent by the next load-more request: reset to 0 on each sort change
     * or refresh, set to 10 after the first page, then raised by 10 per later page.
     */
    private int goodsOffset = 0,pageNo = 1,index = 0;
    /**
     * Set while a load-more request is in flight or after a short page, so the scroll-to-bottom
     * listener sends nothing more.
     */
    private boolean noMoreGoods = false;
    /**
     * Transparent overlay attached to the window's decor view that carries the flying item images.
     */
    private FrameLayout flyLayer;
    /**
     * Parsed carousel entries, each map read by the keys url, content, type and title.
     */
    private List<Map<String, String>> carouselData = new ArrayList<>();
    private List<LotteryItem> fetchedGoods;
    private List<RunningItem> lotteryList = new ArrayList<>();
    private SwipeRefreshLayout swipeRefresh;
    /**
     * Milliseconds left before the draw grid reloads; handler takes 1000 off on each tick.
     */
    private int countdownMillis;
    private WinTipsPopup lotteryPopup;

    //飞入购物车动画
    private int animDuration = 1000;  //总时间
    /**
     * Count of fly animations that have started and not yet ended; the overlay is cleared only
     * when it drops back to zero.
     */
    private int flyingAnimations = 0;

    /**
     * Set once the overlay holds finished fly views awaiting removal; cleared when they are
     * removed.
     */
    private boolean overlayReady = false;
    /**
     * Message 0 empties the overlay on the main thread after the last fly animation ends; a
     * failure while removing views is ignored and the flag is reset either way.
     */
    private Handler overlayHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 0:
                    try {
                        flyLayer.removeAllViews();
                    }catch (Exception e){}
                    overlayReady = false;
                    break;
            }
        }
    };

    /**
     * Runs setup only while view is null: configure the image loader, read the session id, wire
     * views in init, then start the network loads. Re-login and the win notice need a non-empty
     * session id. Every call detaches the cached view from any earlier parent, because a view can
     * have only one parent and adding it to the new container would otherwise throw.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (view == null) {
            view = inflater.inflate(R.layout.lndiana_fragment,container,false);
            initImageLoader();
            // Read once per view creation; the re-login and the win notice request both use this
            // value.
            sessionId = AppPrefs.getInstance(getActivity()).getUserSid();
            init();
            if(!TextUtils.isEmpty(sessionId))
                checkThirdPartyLogin();
            loadSystemUrl();
            if (!sessionId.equals(""))
                loadWinNotice();
            // The first page is sorted by hot, which matches the initial value of type.
            loadGoods("hot");
            // Appending "" turns the channel value into a String before it is logged and stored as
            // the source.
            String channel = ChannelUtil.getChannel(getActivity(),"channel")+"";
            Logger.logError("来源："+channel);
            AppPrefs.getInstance(getActivity()).setSource(channel);
            loadCarousel();
            loadScrollText();
            checkUpdate();
        }

        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeView(view);
        }
        return view;
    }

    //获取中奖滚动文字
    private void loadScrollText(){
        // Posts with an empty parameter map; scrollTextListener fills the winners ticker, and the
        // inherited errorListener handles failures.
        Map<String,String> map = new HashMap<>();
        StringParamsRequest stringRequest = new StringParamsRequest(Request.Method.POST, "https://www.shop.example/index.php/api/Goods/scrollText", scrollTextListener, errorListener, map);
        stringRequest.setRetryPolicy(getRetryPolicy());
        RequestManager.getInstance().addRequest(stringRequest, this);
    }

    //获取中奖信息
    private void loadWinNotice(){
        Map<String,String> map = new HashMap<>();
        // The win notice is requested for the current session, so it is only sent when a session
        // id exists.
        map.put("session_id",sessionId);
        StringParamsRequest stringRequest = new StringParamsRequest(Request.Method.POST, "https://www.shop.example/index.php/api/Goods/winNotice", winNoticeListener, errorListener, map);
        stringRequest.setRetryPolicy(getRetryPolicy());
        RequestManager.getInstance().addRequest(stringRequest, this);
    }

    /**
     * Finds and wires every view; it must run after inflation and before any loadGoods call, since
     * loadGoods and the listeners use swipeRefresh and the grids set up here.
     */
    public void init(){
        swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.refreshlayout);
        swipeRefresh.setOnRefreshListener(this);
        swipeRefresh.setRefreshing(true);
        swipeRefresh.setColorSchemeResources(R.color.holo_light_blue, R.color.holo_green,  R.color.holo_pink,  R.color.holo_colored);
        swipeRefresh.setRefreshing(false);

        searchIcon = (ImageView) view.findViewById(R.id.iv_lndiana_search);
        upArrow = (ImageView) view.findViewById(R.id.iv_lndiana_up_arrow);
        lowerArrow = (ImageView) view.findViewById(R.id.iv_lndiana_lower_arrow);
        logoView = (ImageView) view.findViewById(R.id.iv_lndiana_logo);
        cartButton = (Button) view.findViewById(R.id.btn_lndiana);

        classLayout = (RelativeLayout) view.findViewById(R.id.rl_lndiana_class);
        areaLayout = (RelativeLayout) view.findViewById(R.id.rl_lndiana_area);
        sunSharingLayout = (RelativeLayout) view.findViewById(R.id.rl_sun_sharing);
        problemLayout = (RelativeLayout) view.findViewById(R.id.rl_lndiana_peroblem);
        signLayout = (RelativeLayout) view.findViewById(R.id.rl_lndiana_sign);
        loadMoreLayout = (LinearLayout) view.findViewById(R.id.ll_lndiana_load);
        newAllLayout = (LinearLayout) view.findViewById(R.id.ll_new_all);

        progressLayout = (RelativeLayout) view.findViewById(R.id.rl_lndiana_progress);
        demandLayout = (RelativeLayout) view.findViewById(R.id.rl_lndiana_demand);
        popularityLayout = (RelativeLayout) view.findViewById(R.id.rl_lndiana_pop);
        newestLayout = (RelativeLayout) view.findViewById(R.id.rl_lndiana_newst);
        // The overlay is created here and added to the activity's decor view, so the fly animation
        // can draw over the whole window instead of inside this fragment's bounds.
        flyLayer = createFlyLayer();

        demandText = (TextView) view.findViewById(R.id.tv_lndiana_demand);
        progressText = (TextView) view.findViewById(R.id.tv_lndiana_progress);
        newestText = (TextView) view.findViewById(R.id.tv_lndiana_newst);
        popularityText = (TextView) view.findViewById(R.id.tv_lndiana_popularity);
        footText = (TextView) view.findViewById(R.id.footview_text);
        newMoreText = (TextView) view.findViewById(R.id.tv_new_more);

        adverView = (LJAdverView) view.findViewById(R.id.lv_lndiana_infos);
        bottomScrollView = (BottomScrollView) view.findViewById(R.id.sv_lndiana_goudong);

        goodsGrid = (MyGridView) view.findViewById(R.id.mgv_lidana);
        newGoodsGrid = (MyGridView) view.findViewById(R.id.mgv_lndiana_new);
        goodsGrid.setFocusable(false);
        newGoodsGrid.setFocusable(false);

        areaLayout.setOnClickListener(viewClickListener);
        classLayout.setOnClickListener(viewClickListener);
        searchIcon.setOnClickListener(viewClickListener);
        logoView.setOnClickListener(viewClickListener);
        sunSharingLayout.setOnClickListener(viewClickListener);
        progressLayout.setOnClickListener(viewClickListener);
        demandLayout.setOnClickListener(viewClickListener);
        popularityLayout.setOnClickListener(viewClickListener);
        newestLayout.setOnClickListener(viewClickListener);
        problemLayout.setOnClickListener(viewClickListener);
        loadMoreLayout.setOnClickListener(viewClickListener);
        signLayout.setOnClickListener(viewClickListener);
        newMoreText.setOnClickListener(viewClickListener);

        // Loads the next page only when the scroll view confirms the bottom and noMoreGoods is
        // false; loadMoreGoods sets noMoreGoods at once, so further scroll events do nothing until
        // the reply.
        bottomScrollView.setOnScrollToBottomListener(new BottomScrollView.OnScrollToBottomListener() {
            @Override
            public void onScrollToBottom(boolean isConfirm) {
                if(isConfirm&&!noMoreGoods) {
                    footText.setText(getResources().getText(R.string.general_load));
                    loadMoreGoods(type);
                }
            }
        });
    }

    /**
     * Routes taps by view id. Navigation taps open activities or fragments. Sort taps reset
     * goodsOffset, store the new type, reload the first page and recolour the labels so only the
     * chosen sort uses the accent colour, resetting the demand arrows unless demand is picked.
     */
    public View.OnClickListener viewClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()){
                case R.id.rl_lndiana_class: //跳转至分类
                    Intent intent_class = new Intent(getActivity(), ClassificationActivity.class);
                    startActivity(intent_class);
                    break;
                case R.id.rl_lndiana_area: //跳转至专区
                    // The area screen is started through the host listener and is skipped when no
                    // listener is set.
                    if (listener != null) {
                        Intent intent_area = new Intent(context, GeneralActivity.class);
                        Bundle bundle_area = new Bundle();
                        bundle_area.putString("type","1");
                        bundle_area.putString("cate_id","");
                        bundle_area.putString("title",getResources().getString(R.string.lndiana_area));
                        intent_area.putExtras(bundle_area);
                        listener.startIntent(intent_area);
                    }
                    break;
                case R.id.iv_lndiana_search: //跳转至搜索界面
                    Intent intent = new Intent(getActivity(),SearchActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("type","1");
                    bundle.putString("content","");
                    intent.putExtras(bundle);
                    startActivity(intent);
                    break;
                case R.id.rl_sun_sharing: //跳转至晒单
                    Intent sunIntent = new Intent(getActivity(),SunSharingActivity.class);
                    Bundle sunBundle = new Bundle();
                    sunBundle.putString("type","1");
                    sunBundle.putString("share","");
                    sunIntent.putExtras(sunBundle);
                    startActivity(sunIntent);
                    break;
                case R.id.rl_lndiana_peroblem: //跳转至常见问题
                    openWebPage(getResources().getString(R.string.lndiana_commonproblem),AppPrefs.getInstance(getActivity()).getCommonProblem());
                    break;
                case R.id.rl_lndiana_sign:  //跳转签到
                    Intent signIntent = new Intent(getActivity(),SignActivity.class);
                    startActivity(signIntent);
                    break;
                case R.id.rl_lndiana_pop: //排序－人气
                    // Resetting the offset keeps later load-more requests in step; loadGoods
                    // always asks for offset 0, and goodsListener then moves goodsOffset to 10.
                    goodsOffset = 0;
                    type = "hot";
                    loadGoods(type);
                    progressText.setTextColor(getResources().getColor(R.color.gray_font));
                    newestText.setTextColor(getResources().getColor(R.color.gray_font));
                    popularityText.setTextColor(getResources().getColor(R.color.colorAccent));
                    demandText.setTextColor(getResources().getColor(R.color.gray_font));
                    lowerArrow.setBackgroundResource(R.drawable.lower_arrow);
                    upArrow.setBackgroundResource(R.drawable.up_arrow);
                    break;
                case R.id.rl_lndiana_newst: //排序－新品
                    goodsOffset = 0;
                    type = "new";
                    loadGoods(type);
                    progressText.setTextColor(getResources().getColor(R.color.gray_font));
                    newestText.setTextColor(getResources().getColor(R.color.colorAccent));
                    popularityText.setTextColor(getResources().getColor(R.color.gray_font));
                    demandText.setTextColor(getResources().getColor(R.color.gray_font));
                    lowerArrow.setBackgroundResource(R.drawable.lower_arrow);
                    upArrow.setBackgroundResource(R.drawable.up_arrow);
                    break;
                case R.id.rl_lndiana_progress: //排序－进度
                    goodsOffset = 0;
                    type = "process";
                    loadGoods(type);
                    progressText.setTextColor(getResources().getColor(R.color.colorAccent));
                    newestText.setTextColor(getResources().getColor(R.color.gray_font));
                    popularityText.setTextColor(getResources().getColor(R.color.gray_font));
                    demandText.setTextColor(getResources().getColor(R.color.gray_font));
                    lowerArrow.setBackgroundResource(R.drawable.lower_arrow);
                    upArrow.setBackgroundResource(R.drawable.up_arrow);
                    break;
                case R.id.rl_lndiana_demand: //排序－需求，点击切换状态
                    // Each tap flips the demand order: the first asks for total_desc and
                    // highlights the lower arrow, the next asks for total_asc and highlights the
                    // upper arrow, and so on.
                    if(!demandDescending){
                        goodsOffset = 0;
                        demandDescending = true;
                        type = "total_desc";
                        loadGoods(type);
                        progressText.setTextColor(getResources().getColor(R.color.gray_font));
                        newestText.setTextColor(getResources().getColor(R.color.gray_font));
                        popularityText.setTextColor(getResources().getColor(R.color.gray_font));
                        demandText.setTextColor(getResources().getColor(R.color.colorAccent));
                        lowerArrow.setBackgroundResource(R.drawable.lower_arrow_check);
                        upArrow.setBackgroundResource(R.drawable.up_arrow);
                    }else{
                        demandDescending = false;
                        goodsOffset = 0;
                        type = "total_asc";
                        loadGoods(type);
                        progressText.setTextColor(getResources().getColor(R.color.gray_font));
                        newestText.setTextColor(getResources().getColor(R.color.gray_font));
                        popularityText.setTextColor(getResources().getColor(R.color.gray_font));
                        demandText.setTextColor(getResources().getColor(R.color.colorAccent));
                        lowerArrow.setBackgroundResource(R.drawable.lower_arrow);
                        upArrow.setBackgroundResource(R.drawable.up_arrow_check);
                    }
                    break;
                case R.id.ll_lndiana_load: //加载更多云购
                    // Sends the same request as the scroll trigger, but without checking
                    // noMoreGoods; the row is hidden once a short page arrives.
                    loadMoreGoods(type);
                    break;
                case R.id.tv_new_more: //跳转至更多新品
                    // Opens MainFragment through the host listener with a slide transition and a
                    // types value of "2".
                    Navigator.TransitionType transition = Navigator.TransitionType.SLIDE;
                    boolean animation = true;
                    Bundle bundle_new = new Bundle();
                    bundle_new.putString("types","2");
                    listener.openFragment(animation,transition,bundle_new, MainFragment.class);
                    break;
            }
        }
    };

    /**
     * Target of the fly animation: its window position is the end point of every flight.
     */
    private Button cartButton;

    /**
     * 获取轮播图请求成功返回的监听
     */
    public Response.Listener<String> carouselListener =   new Response.Listener<String>() {
        @Override
        public void onResponse(String response) {
            handleResponse(response);
        }

        // The progress shown by loadCarousel is dismissed on both outcomes; on code 200 the parsed
        // banner maps replace carouselData before initBanner builds the views.
        private void handleResponse(String response){
            Logger.logError("轮播图片："+response);
            if(JsonParser.getCode(response).equals("200")){
                dismissProgress();
                carouselData = JsonParser.parseBannerList(response);
                initBanner();
            }else{
                dismissProgress();
                showMsg(JsonParser.getMessage(response));
            }
        }
    };

    /**
     * 获取系统链接地址请求成功返回的监听
     */
    public Response.Listener<String> systemUrlListener =   new Response.Listener<String>() {
        @Override
        public void onResponse(String response) {
            handleResponse(response);
        }

        // Applies the config without checking the response code, then shows the draw section and
        // loads it only when the stored flag is "1".
        private void handleResponse(String response){
            Logger.logError("跳转链接地址："+response);
            JsonParser.applyConfig(response);
            appNewOpen = AppPrefs.getInstance(getActivity()).getAppNewOpen();
            if(appNewOpen.equals("1")){
                newAllLayout.setVisibility(View.VISIBLE);
                loadLotteryGoods();
            }
        }
    };
    /**
     * 获取系统链接地址的监听，返回失败时重新请求
     */
    public Response.Listener<String> systemUrlCheckListener =   new Response.Listener<String>() {
        @Override
        public void onResponse(String response) {
            handleResponse(response);
        }

        // Same as systemUrlListener but applies the config only on code 200; any other code sends
        // loadSystemUrl again, whose reply goes to systemUrlListener rather than back here.
        private void handleResponse(String response){
            Logger.logError("跳转链接地址："+response);
            if(JsonParser.getCode(response).equals("200")){
                JsonParser.applyConfig(response);
                appNewOpen = AppPrefs.getInstance(getActivity()).getAppNewOpen();
                if(appNewOpen.equals("1")){
                    newAllLayout.setVisibility(View.VISIBLE);
                    loadLotteryGoods();
                }
            }else{
                loadSystemUrl();
            }
        }
    };

    /**
     * 云购首次加载的数据监听
     */
    public Response.Listener<String> goodsListener =   new Response.Listener<String>() {
        @Override
        public void onResponse(String response) {
            handleResponse(response);
        }

        // A first page replaces goodsList and gets a new adapter bound to it, whose cart callback
        // starts the fly animation; goodsOffset is raised by 10, so after the reset to 0 the next
        // load-more asks for offset 10.
        private void handleResponse(String response){
            Logger.logError("商品信息："+response);
            if(JsonParser.getCode(response).equals("200")){
                goodsList = JsonParser.parseNperDetailList(response);
                goodsAdapter = new CommodityGridAdapter(goodsList,getActivity(),listener);
                goodsAdapter.setAnimationListener(new CommodityGridAdapter.CartAnimationListener() {
                    @Override
                    public void onAnimate(Drawable d, int[] startLocation, int position) {
                        showFlyAnimation(d, startLocation, position);
                    }
                });
                goodsGrid.setAdapter(goodsAdapter);
                goodsAdapter.notifyDataSetChanged();
                loadMoreLayout.setVisibility(View.VISIBLE);
                // Cleared so a scroll to the bottom can request the next page of the new sort.
                noMoreGoods = false;
                goodsOffset = goodsOffset+10;
            }else{showMsg(JsonParser.getMessage(response));}
            // Runs for every response code, so a non-200 reply does not leave refresh blocked or
            // the spinner turning.
            loadingGoods = false;
            swipeRefresh.setRefreshing(false);
        }
    };

    /**
     * 云购加载更多的数据监听
     */
    public Response.Listener<String> moreGoodsListener =   new Response.Listener<String>() {
        @Override
        public void onResponse(String response) {
            handleResponse(response);
        }

        // Appends to goodsList, the list the adapter holds, then notifies it. A page of fewer than
        // 10 items ends paging: noMoreGoods stays true and the load-more row is hidden. Example:
        // 10 items keep paging, 4 items are appended and paging stops, 0 items only stop paging.
        private void handleResponse(String response){
            Logger.logError("商品加载: "+response);
            if(JsonParser.getCode(response).equals("200")){
                fetchedGoods = JsonParser.parseNperDetailList(response);
                if(fetchedGoods.size()==0){
                    noMoreGoods = true;
                    loadMoreLayout.setVisibility(View.GONE);
                    goodsAdapter.notifyDataSetChanged();
                }else if(fetchedGoods.size()>0&&fetchedGoods.size()<10){
                    noMoreGoods = true;
                    loadMoreLayout.setVisibility(View.GONE);
                    goodsList.addAll(fetchedGoods);
                    goodsAdapter.notifyDataSetChanged();
                } else{
                    noMoreGoods = false;
                    goodsList.addAll(fetchedGoods);
                    goodsAdapter.notifyDataSetChanged();
                }
                // The offset advances by the page size of 10 even for a short or empty page.
                goodsOffset = goodsOffset+10;
            }else{
                // A non-200 code clears noMoreGoods so the next scroll to the bottom retries the
                // same offset.
                noMoreGoods = false;
                showMsg(JsonParser.getMessage(response));
            }
        }
    };

    /**
     * 加载商品请求失败返回的监听
     */
    public Response.ErrorListener goodsErrorListener =   new Response.ErrorListener() {
        // Shared by first-page and load-more requests: it clears both flags and the spinner so
        // either request can be sent again.
        @Override
        public void onErrorResponse(VolleyError error){
            loadingGoods = false;
            noMoreGoods = false;
            swipeRefresh.setRefreshing(false);
        }
    };

    private CycleViewPager.OnItemClickListener bannerClickListener = new CycleViewPager.OnItemClickListener()
    {
        // 点击轮播图时按类型跳转
        @Override
        public void onItemClick(BannerItem banner, final int position, View view)
        {
            // Clicks act only while the carousel is playing. The position counts the leading wrap
            // copy, so the carouselData index is position-1: with three banners, position 1 maps
            // to entry 0 and position 3 to entry 2. Type "2" opens content as a web page, "1" as a
            // commodity id, "3" as a search of type "2"; other types do nothing.
            if(cycleViewPager.isPlaying()){
                String type = carouselData.get(position-1).get("type");
                if(type.equals("2")){
                    WebInfo info = new WebInfo();
                    info.webtitle = carouselData.get(position-1).get("title");
                    info.weburl = carouselData.get(position-1).get("content");
                    Intent intent = new Intent(getActivity(), WebActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("webinfo", info);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }else if(type.equals("1")){
                    Intent intent = new Intent(getActivity(),CommodityDetailActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("commodity_id",carouselData.get(position-1).get("content"));
                    intent.putExtras(bundle);
                    startActivity(intent);
                }else if(type.equals("3")){
                    Intent intent = new Intent(getActivity(),SearchActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("type","2");
                    bundle.putString("content",carouselData.get(position-1).get("content"));
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            }
        }

    };

    /**
     * 获取开奖商品请求成功返回的数据监听
     */
    public Response.Listener<String> lotteryListener =   new Response.Listener<String>() {
        @Override
        public void onResponse(String response) {
            handleResponse(response);
        }

        // On code 200 replaces lotteryList and its adapter, then starts the reload countdown only
        // when some item has a nonzero countdown; calcCountdown returns exactly 10000 when none
        // has, which is the value checked here.
        private void handleResponse(String response){
            if(JsonParser.getCode(response).equals("200")){
                dismissProgress();
                lotteryList = JsonParser.parseNperStatusList(response);
                newGoodsAdapter = new NewestGridAdapter(lotteryList,getActivity(),listener);
                newGoodsGrid.setAdapter(newGoodsAdapter);
                newGoodsAdapter.notifyDataSetChanged();
                if(lotteryList.size()>0) {
                    countdownMillis = calcCountdown();
                    if (countdownMillis != 10000) {
                        // The first tick comes after one second; handler then lowers
                        // countdownMillis by 1000 on each tick.
                        Message msg = handler.obtainMessage(1);
                        handler.sendMessageDelayed(msg, 1000);
                    }
                }
            }else{
                showMsg(JsonParser.getMessage(response));
            }
        }
    };

    /**
     * Finds the smallest nonzero countdown in seconds, treating 0 as not counting, and adds a
     * 10-second margin. Example: countdowns 0, 5, 3 give a minimum of 5, then 3, so the result is
     * 3*1000+10000 = 13000 ms. It reads the first item, so the list must not be empty, which the
     * caller checks.
     */
    public int calcCountdown(){
        int mincountdown = lotteryList.get(0).countdown;
        for(int i=0;i<lotteryList.size();i++) {
            if(lotteryList.get(i).countdown!=0) {
                if (mincountdown == 0 || mincountdown > lotteryList.get(i).countdown)
                    mincountdown = lotteryList.get(i).countdown;
            }
        }
        return mincountdown * 1000 + 10000;
    }

    /**
     * Message 1 is one tick: it takes 1000 off and reschedules while time remains, otherwise
     * reloads the draw grid, whose listener may start a new chain. With 13000 ms the reload
     * happens on the 13th tick, about 13 seconds after the reply.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 1:
                    countdownMillis = countdownMillis - 1000;
                    if(countdownMillis > 0){
                        Message msg1 = handler.obtainMessage(1);
                        handler.sendMessageDelayed(msg1,1000);
                    }else{
                        loadLotteryGoods();
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * 获取中奖滚动文字请求成功返回的监听
     */
    public Response.Listener<String> scrollTextListener =   new Response.Listener<String>() {
        @Override
        public void onResponse(String response) {
            handleResponse(response);
        }

        // On code 200 the ticker gets a fresh adapter over the parsed winners and starts
        // scrolling; other codes only show the server message.
        private void handleResponse(String response){
            Logger.logError("中奖文字："+response);
            if(JsonParser.getCode(response).equals("200")){
                adverList = JsonParser.parseWinnerList(response);
                CongratulationsAdapter adapter = new CongratulationsAdapter(adverList);
                adverView.setAdapter(adapter);
                adverView.start();
            }else{showMsg(JsonParser.getMessage(response));}
        }
    };

    /**
     * 获取中奖信息请求成功返回的监听
     */
    public Response.Listener<String> winNoticeListener =   new Response.Listener<String>() {
        @Override
        public void onResponse(String response) {
            handleResponse(response);
        }

        // The win popup appears only on code 200; any other code is ignored without a message.
        private void handleResponse(String response){
            if(JsonParser.getCode(response).equals("200")){
                WinningRecord record = JsonParser.parseWinRecord(response);
                showWinPopup(record);
            }
        }
    };

    /**
     * Wraps the title and address in a serializable WebInfo and passes it to WebActivity under the
     * key webinfo.
     */
    public void openWebPage(String title,String url){
        WebInfo info = new WebInfo();
        info.webtitle = title;
        info.weburl = url;
        Intent intent = new Intent(getActivity(), WebActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("webinfo", info);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Repeats the stored login: flag "1" runs the third-party login with the stored union id and
     * login type, "0" the account login, and any other value does nothing.
     */
    public void checkThirdPartyLogin(){
        String third = AppPrefs.getInstance(getActivity()).getThirdLogin();
        Logger.logError("Third："+third);
        AccountLogin accountLogin = new AccountLogin(getActivity());
        if(third.equals("1")){
            accountLogin.thirdLogin(AppPrefs.getInstance(getActivity()).getUnionid(),AppPrefs.getInstance(getActivity()).getLoginTypeString());
        }else if(third.equals("0")){
            accountLogin.login();
        }
    }

    /**
     * Shows a non-cancellable progress that carouselListener dismisses, and sends origin so the
     * server can tell which platform is asking.
     */
    public void loadCarousel(){
        showProgress("正在加载...", false);
        Map<String,String> map = new HashMap<>();
        map.put("origin","Android");
        StringParamsRequest stringRequest = new StringParamsRequest(Request.Method.POST, "https://www.shop.example/index.php/api/Goods/homeCarouse", carouselListener, errorListener, map);
        stringRequest.setRetryPolicy(getRetryPolicy());
        RequestManager.getInstance().addRequest(stringRequest, this);
    }

    public void loadSystemUrl(){
        // Sent with no parameters; the reply applies the app config and may reveal and load the
        // draw section.
        HashMap<String,String> map = new HashMap<>();
        StringParamsRequest stringRequest = new StringParamsRequest(Request.Method.POST, "https://www.shop.example/index.php/api/System/systemUrl", systemUrlListener, errorListener, map);
        stringRequest.setRetryPolicy(getRetryPolicy());
        RequestManager.getInstance().addRequest(stringRequest, this);
    }

    /**
     * Always asks for offset 0, whatever goodsOffset holds; it marks a load as running and shows
     * the spinner, and goodsListener or goodsErrorListener clears both.
     */
    public void loadGoods(String type){
        loadingGoods = true;
        swipeRefresh.setRefreshing(true);
        Map<String,String> map = new HashMap<>();
        map.put("type",type);
        map.put("offset","0");
        StringParamsRequest stringRequest = new StringParamsRequest(Request.Method.POST, "https://www.shop.example/index.php/api/Goods/homeGoodsInfo", goodsListener, goodsErrorListener, map);
        stringRequest.setRetryPolicy(getRetryPolicy());
        RequestManager.getInstance().addRequest(stringRequest, this);
    }

    /**
     * Sends the current goodsOffset, and sets noMoreGoods first so scroll events cannot queue a
     * second request for the same offset before the reply.
     */
    public void loadMoreGoods(String type){
        noMoreGoods = true;
        Map<String,String> map = new HashMap<>();
        map.put("type",type);
        map.put("offset",goodsOffset+"");
        StringParamsRequest stringRequest = new StringParamsRequest(Request.Method.POST, "https://www.shop.example/index.php/api/Goods/homeGoodsInfo", moreGoodsListener, goodsErrorListener, map);
        stringRequest.setRetryPolicy(getRetryPolicy());
        RequestManager.getInstance().addRequest(stringRequest, this);
    }

    /**
     * The anchor view is looked up through the activity, so the fragment must still be attached
     * when the reply arrives.
     */
    public void showWinPopup(WinningRecord record){
        lotteryPopup = new WinTipsPopup(getActivity(),record);
        lotteryPopup.showAtLocation((View) getActivity().findViewById(R.id.ll_lndiana_all), Gravity.CENTER, 0, 0);
    }

    /**
     * Ignored while a first-page load is running. Resets paging, reloads the current sort, and
     * removes any pending tick before reloading the draw grid, so the old countdown chain stops
     * before the new reply can start another.
     */
    @Override
    public void onRefresh() {
        if(!loadingGoods) {
            goodsOffset = 0;
            loadGoods(type);
            handler.removeMessages(1);
            loadLotteryGoods();
        }
    }

    private void initBanner()
    {
        // The carousel is a child fragment found in this fragment's layout, so initBanner must run
        // after the view is created.
        cycleViewPager = (CycleViewPager) getChildFragmentManager()
                .findFragmentById(R.id.fragment_cycle_viewpager_content);
        for(Map<String,String> itemMap:carouselData){
            BannerItem banner = new BannerItem();
            banner.setUrl(itemMap.get("url"));
            banner.setContent(itemMap.get("content"));
            banner.setType(itemMap.get("type"));
            banner.setTitle(itemMap.get("title"));
            bannerItems.add(banner);
        }
        // With no banners the carousel gets no data and no autoplay.
        if(bannerItems.size()==0)
            return;

        // 将最后一个ImageView添加进来
        bannerImages.add(ImageUtil.createImageView(getActivity(),
                bannerItems.get(bannerItems.size() - 1).getUrl()));
        // For banners A, B and C the image list becomes C, A, B, C, A, so the infinite pager can
        // wrap from either end without a visible jump.
        for(int i = 0; i < bannerItems.size(); i++){
            bannerImages.add(ImageUtil.createImageView(getActivity(),
                    bannerItems.get(i).getUrl()));
        }
        // 将第一个ImageView添加进来
        bannerImages.add(ImageUtil.createImageView(getActivity(),
                bannerItems.get(0).getUrl()));

        // 设置循环
        cycleViewPager.setInfinite(true);
        // Clicks come back through bannerClickListener with positions counted in this wrapped
        // list; slides then change every 5000 ms.
        cycleViewPager.setData(bannerImages, bannerItems, bannerClickListener,"1");
        // 设置轮播
        cycleViewPager.setAutoPlay(true);
        // 设置轮播间隔时间
        cycleViewPager.setInterval(5000);
        // 开始轮播
        cycleViewPager.startPlay();
    }

    /**
     *初始化ImageLoader，用于转圈加载网络图片
     */
    private void initImageLoader(){
        // Shows the stub, empty and error drawables for the matching load states, and caches
        // images both in memory and on disk.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.icon_stub) // resource or drawable
                .showImageForEmptyUri(R.drawable.icon_empty) // resource or  uri
                .showImageOnFail(R.drawable.icon_error) // resource or  drawable
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
        // LIFO order loads the most recently requested images first, only one size per image is
        // kept in memory, and disk cache file names are MD5 hashes of the image address.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getActivity())
                .defaultDisplayImageOptions(options)
                .threadPriority(3)
                .denyCacheImageMultipleSizesInMemory()
                .diskCacheFileNameGenerator(new com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .build();
        // Initialises the process-wide singleton, so these settings apply to every ImageLoader
        // user in the app.
        ImageLoader.getInstance().init(config);
    }

    @Override
    public void onHide() {
    }

    @Override
    public void onShow() {
    }

    /**
     * When overlayReady is set, views left from earlier flights are removed before the new flight
     * starts, and overlayReady is set to true again at the end of that branch whatever the
     * outcome.
     */
    private void showFlyAnimation(Drawable d,int[] startLocation,int position) {
        if(!overlayReady) {
            startFlyAnimation(d, startLocation,position);
        }else{
            try {
                flyLayer.removeAllViews();
                overlayReady = false;
                startFlyAnimation(d, startLocation,position);
            }catch (Exception e){
                e.printStackTrace();
            }finally {
                overlayReady = true;
            }
        }
    }

    /**
     * A full-size transparent FrameLayout added on top of the decor view; it needs the fragment
     * attached to an activity, which holds when init calls it.
     */
    private FrameLayout createFlyLayer(){
        Activity activity = getActivity();
        ViewGroup rootView = (ViewGroup) activity.getWindow().getDecorView();
        FrameLayout fl = new FrameLayout(getActivity());
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        fl.setLayoutParams(lp);
        fl.setBackgroundResource(android.R.color.transparent);
        rootView.addView(fl);
        return fl;
    }

    /**
     * Adds v to the overlay as a 90 dp square placed at the given window coordinates through its
     * margins, with 5 px padding on each side.
     */
    private View placeFlyView(ViewGroup vg, View v, int[] location) {
        int x = location[0];
        int y = location[1];

        vg.addView(v);

        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(dpToPx(getActivity(),90), dpToPx(getActivity(),90));
        lp.leftMargin = x;
        lp.topMargin = y;
        v.setPadding(5, 5, 5, 5);
        v.setLayoutParams(lp);
        return v;
    }

    /**
     * Rounds to the nearest pixel: 90 dp at density 2.0 gives 90*2+0.5 = 180.5, truncated to 180.
     */
    private int dpToPx(Context context,float value) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (value * scale + 0.5f);
    }

    private void startFlyAnimation(Drawable d, int[] startLocation, int position) {
        // Shrinks from 1.5 times the size down to nothing, pivoting on a point 10% in from the
        // view's top-left corner, and keeps the end state.
        Animation scaleAnimation = new ScaleAnimation(1.5f, 0, 1.5f, 0, Animation.RELATIVE_TO_SELF, 0.1f, Animation.RELATIVE_TO_SELF, 0.1f);
        scaleAnimation.setDuration(animDuration);
        scaleAnimation.setFillAfter(true);

        // 组装成飞到的影片
        ImageView goods = new ImageView(getActivity());
        goods.setImageDrawable(d);
        View view = placeFlyView(flyLayer, goods, startLocation);
        view.setAlpha(0.6f);
        // 动画
        Animation transAnimation;
        int[] endLocation = new int[2];// 存储动画结束位置的X、Y坐标
        // The cart button's window position is the end point, so the button must already be laid
        // out for a useful result.
        cartButton.getLocationInWindow(endLocation);// 动画终点为该按钮的位置
        // 计算位移
        int endX = endLocation[0];// 动画位移的X坐标
        // The x delta is the button's x, while the y delta is the button's y minus the start y.
        // Even grid positions fly the full endX and odd ones a fraction: with endX 600, even moves
        // 600 px and odd about 181.8 px (600/3.3).
        int endY = endLocation[1] - startLocation[1];// 动画位移的y坐标
        if(position%2==0)
            transAnimation = new TranslateAnimation(0, endX, 0, endY);
        else
            transAnimation = new TranslateAnimation(0, endX/3.3f, 0, endY);
        //旋转Animation
        Animation mRotateAnimation = new RotateAnimation(0, 180,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);
        mRotateAnimation.setDuration(animDuration);

        transAnimation.setDuration(animDuration); // 动画时间
        // AnimationSet(true) shares one interpolator across rotation, scale and translation;
        // fillAfter keeps the view at its end state until the overlay is cleared.
        AnimationSet set = new AnimationSet(true);
        set.setFillAfter(true);
        set.addAnimation(mRotateAnimation);
        set.addAnimation(scaleAnimation);
        set.addAnimation(transAnimation);
        set.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // Counted at start so that overlapping flights keep the overlay until the last one
                // ends.
                flyingAnimations++;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Only the last flight to end marks the overlay ready and posts message 0 so
                // overlayHandler removes the finished views.
                flyingAnimations--;
                if(flyingAnimations==0){
                    overlayReady = true;
                    overlayHandler.sendEmptyMessage(0);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        view.startAnimation(set);
    }

    /**
     * Drops any fly views still in the overlay and leaves overlayReady false before passing the
     * call on.
     */
    @Override
    public void onLowMemory() {
        overlayReady = true;
        try {
            flyLayer.removeAllViews();
        }catch (Exception e){
            e.printStackTrace();
        }
        overlayReady = false;
        super.onLowMemory();
    }

    /**
     * Runs the update check 100 ms later through a Handler created on the main thread, so the
     * check also runs there.
     */
    private void checkUpdate(){
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                UpdateChecker checker = new UpdateChecker(getActivity());
                checker.checkUpdate();
            }
        },100);
    }

    /**
     * Sent with no parameters; lotteryListener refills the draw grid and may restart the
     * countdown. It is called after the config arrives, on refresh, and when the countdown runs
     * out.
     */
    public void loadLotteryGoods(){
        HashMap<String,String>  map = new HashMap<>();
        StringParamsRequest stringRequest = new StringParamsRequest(Request.Method.POST, "https://www.shop.example/index.php/api/Goods/theLotteryGoods_2", lotteryListener, errorListener, map);
        stringRequest.setRetryPolicy(getRetryPolicy());
        RequestManager.getInstance().addRequest(stringRequest, this);
    }
}
