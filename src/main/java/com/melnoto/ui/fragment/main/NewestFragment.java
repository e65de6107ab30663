/*
 * Shows the newest revealed goods in a pull-to-refresh grid. The first page is loaded by a POST
 * request, and further pages come through a GoodsListLoader when the user scrolls to the bottom or
 * taps the footer. A successful first load rebuilds the list and adapter and asks the loader for
 * page 2 at once. It also starts a one-second Handler countdown toward the soonest nonzero item
 * countdown plus ten seconds, and when that runs out the first page is reloaded once. The loading
 * flag, page counter, noMoreData and the footer status (2 loading, 1 retry) keep requests from
 * overlapping, and onHide and onShow pause and resume the countdown.
 */
package com.melnoto.ui.fragment.main;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.lib.android.volley.toolbox.StringParamsRequest;
import com.melnoto.R;
import com.melnoto.model.RunningItem;
import com.melnoto.network.RequestManager;
import com.melnoto.ui.adapter.NewestGridAdapter;
import com.melnoto.ui.base.BaseLifeCycleFragment;
import com.melnoto.ui.base.BaseTitleFragment;
import com.melnoto.util.GoodsListLoader;
import com.melnoto.util.JsonParser;
import com.melnoto.util.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 最新揭晓主页面
 */
public class NewestFragment extends BaseLifeCycleFragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * rootView is cached, so a recreated view reuses the same hierarchy and the first load runs
     * only once per fragment instance.
     */
    private View rootView, view;
    private List<RunningItem> goodsList = new ArrayList<>();
    private NewestGridAdapter goodsAdapter;
    private GridView gridView;
    private boolean loading = false;
    private GoodsListLoader pageLoader;

    private SwipeRefreshLayout refreshLayout;
    private boolean noMoreData;
    /** Set by onHide when it stops a running countdown, so onShow starts it again. */
    private boolean countdownPaused;

    /**
     * Sent as the request's offset parameter and left at 1 here; later pages are counted by page
     * instead.
     */
    private int offset = 1;//当前页数
    /**
     * Remaining countdown in milliseconds, lowered by 1000 on each Handler tick.
     */
    private int countdown;//倒计时
    /**
     * Last page handed to pageLoader: set to 2 after each first-page load, raised by loadNextPage
     * and lowered again on failure.
     */
    private int page = 1;
    /**
     * Stops the end of the countdown from reloading more than once per load; loadData and
     * onRefresh clear it.
     */
    private boolean timerFired = false;

    /**
     * Placeholder item appended as the footer row while more pages may exist; onLoaded removes it
     * before adding the next page.
     */
    private RunningItem footItem;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = super.onCreateView(inflater, container, savedInstanceState);
            view = inflater.inflate(R.layout.newest_fragment, container, false);
            setTitleType(BaseTitleFragment.ViewType.TEXTVIEW).setTitle(getResources().getString(R.string.tab_newest)).addContentView(view);
            refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.refreshlayout);
            refreshLayout.setOnRefreshListener(this);
            refreshLayout.setRefreshing(true);
            //设置加载进度条的颜色
            refreshLayout.setColorSchemeResources(R.color.holo_light_blue, R.color.holo_green, R.color.holo_pink, R.color.holo_colored);
            refreshLayout.setRefreshing(false);
            gridView = (GridView) view.findViewById(R.id.mgv_newest);
            loadData();

        }
        // The cached view may still be attached to the container of an earlier creation, and a
        // view with a parent cannot be added again.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    /**
     * 请求网络数据
     */
    public void loadData() {
        loading = true;
        // The progress state is turned off in goodsListener on both the success path and the
        // error-code path.
        refreshLayout.setRefreshing(true);
        timerFired = false;//重置倒计时结束标记
        showProgress(getActivity().getResources().getString(R.string.general_load), true);
        Map<String, String> params = new HashMap<>();
        // offset is turned into a string because the request parameters are a String map.
        params.put("offset", offset + "");
        StringParamsRequest stringRequest = new StringParamsRequest(Request.Method.POST, "https://www.shop.example/index.php/api/Goods/theLotteryGoods", goodsListener, errorListener, params);
        stringRequest.setRetryPolicy(getRetryPolicy());
        RequestManager.getInstance().addRequest(stringRequest, this);
    }

    /**
     * 请求网络数据成功
     */
    public Response.Listener<String> goodsListener = new Response.Listener<String>() {
        @Override
        public void onResponse(String response) {
            String code = JsonParser.getCode(response);
            Logger.logError("最新揭晓：" + response);
            // Only code "200" replaces the grid contents; any other code keeps the current grid
            // and shows the server's message.
            if (code.equals("200")) {
                dismissProgress();
                //解析json字符串
                goodsList = JsonParser.parseNperStatusList(response);
                goodsAdapter = new NewestGridAdapter(goodsList, getActivity(), listener);
                goodsAdapter.setFooterClickListener(footClickListener);
                gridView.setAdapter(goodsAdapter);
                goodsAdapter.notifyDataSetChanged();
                // Page 1 came from this request, so paging continues from page 2.
                page = 2;
                noMoreData = false;
                gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(AbsListView view, int scrollState) {
                        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                            // Fires only when scrolling stops with the last row, normally the
                            // footer, visible.
                            if (view.getLastVisiblePosition() == (view.getCount() - 1)) { //滑动到底部
                                if(!noMoreData) {
                                    // Status 2 means a page request is already running, so no
                                    // second one is started.
                                    if(goodsAdapter.getFooterView().getStatus() != 2){//2为加载中
                                        loadNextPage();//上拉加载
                                    }
                                }
                            }
                        }
                    }

                    @Override
                    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    }


                });

                pageLoader = new GoodsListLoader(getActivity());
                pageLoader.setCallback(loadListener);
                // Page 2 is requested right away without waiting for a scroll; the result arrives
                // in loadListener.
                pageLoader.loadPage(page,goodsList);
                // For example, countdowns of 0, 45 and 30 seconds give 30 * 1000 + 10000 = 40000
                // ms, and the first tick is posted one second later.
                if (goodsList.size() > 0) {
                    countdown = getCountdownTime();
                    // 10000 comes back when every countdown is 0, meaning nothing is counting
                    // down, so no timer starts.
                    if(countdown!=10000){
                        Message message = handler.obtainMessage(1);
                        handler.sendMessageDelayed(message, 1000);
                    }

                }
            } else {
                dismissProgress();
                showMsg(JsonParser.getMessage(response));
            }
            loading = false;
            refreshLayout.setRefreshing(false);

        }
    };




    /**
     * 加载下一页
     */
    private void loadNextPage() {
        if(pageLoader!=null){
            page++;
            if(goodsAdapter != null){
                goodsAdapter.updateFooterStatus(2);
            }
            pageLoader.loadPage(page,goodsList);
        }
    }

    /**
     * 设置倒计时的时间
     */
    public int getCountdownTime() {
        // Seeds from item 0, so goodsList must not be empty; the loop then keeps the smallest
        // nonzero countdown in seconds before converting to milliseconds.
        int count = 0;
        count = goodsList.get(0).countdown;
        for (int i = 0; i < goodsList.size(); i++) {
            //取不为0的最小值
            if (goodsList.get(i).countdown != 0) {
                if (count == 0 || count > goodsList.get(i).countdown) {
                    count = goodsList.get(i).countdown;
                }
            }
        }
        //额外增加十秒
        return (count * 1000)+10000;
    }

    // 主线程Handler
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // A tick posts the next one only while time remains, so at most one message 1
                    // is pending.
                    countdown=countdown-1000;
                    if(countdown>0){
                        Message message = handler.obtainMessage(1);
                        handler.sendMessageDelayed(message,1000);
                    } else{
                        // Once countdown reaches 0 or below, no further tick is posted; loadData
                        // then restarts the cycle if the new data has a countdown.
                        if(!timerFired){//只执行一次
                            loadData();//倒计时结束后请求数据
                            timerFired = true;
                        }


                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };


    /**
     * 刷新
     */
    @Override
    public void onRefresh() {
        // Ignored while a first-page load is running, so repeated pulls do not stack requests.
        if (!loading) {
            timerFired = false;
            // Dropping the pending tick keeps the old countdown from running alongside the one the
            // new response starts.
            handler.removeMessages(1);//停止正在进行的倒计时
            loadData();//下拉刷新
        }
    }

    public GoodsListLoader.GoodsListCallback loadListener = new GoodsListLoader.GoodsListCallback(){
        @Override
        public void onLoaded(List<RunningItem> list) {
            // With the footer enabled, the last element is footItem, and it must go before the new
            // page is appended.
            if(goodsAdapter.isFooterEnabled()){
                goodsList.remove(goodsList.get(goodsList.size() - 1));
            }
            if(list.size() == 0){//没有更多数据
                noMoreData = true;
                goodsAdapter.setFooterEnabled(false);
                goodsAdapter.notifyDataSetChanged();
            } else if(list.size()>0 && list.size()<10){//加载到最后一页
                noMoreData = true;
                goodsList.addAll(list);
                goodsAdapter.setFooterEnabled(false);
                goodsAdapter.notifyDataSetChanged();
            }else{//加载一页成功
                goodsList.addAll(list);
                footItem = new RunningItem();
                goodsList.add(footItem);
                goodsAdapter.setFooterEnabled(true);
                goodsAdapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onFailure(String error) {
            // Undoes the increment from loadNextPage so a retry asks for the same page; status 1
            // lets a tap on the footer layout retry.
            page--;
            goodsAdapter.updateFooterStatus(1);
        }
    };


    public View.OnClickListener footClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.foot_view_layout:  //footview状态为1时
                    // The layout retries only in status 1, after a failure, while the
                    // footview_button case loads in any status.
                    if (goodsAdapter != null && goodsAdapter.getFooterView().getStatus() == 1) {
                        loadNextPage();//上拉加载
                    }
                    break;
                case R.id.footview_button:
                    loadNextPage();//上拉加载
                    break;
            }
        }
    };

    @Override
    public void onHide() {
        // Records whether a tick was pending, so a countdown that had already finished is not
        // restarted by onShow.
        countdownPaused = handler.hasMessages(1);
        handler.removeMessages(1);
    }

    @Override
    public void onShow() {
        // 继续隐藏时暂停的倒计时
        if (countdownPaused) {
            countdownPaused = false;
            // The countdown resumes from its remaining value; time spent hidden is not subtracted.
            handler.sendMessageDelayed(handler.obtainMessage(1), 1000);
        }
    }

}
