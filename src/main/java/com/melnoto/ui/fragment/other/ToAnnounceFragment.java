/*
 * Shows past announced results for one goods id, taken from the "good_id" argument, and loads
 * further pages at the bottom. The first request runs once, when the view is first inflated. Its
 * 200 response builds the list and adapter and hands later pages to an AnnounceLoader, whose
 * callback appends them to the same list. A blank LotteryInfo kept as the last entry stands for
 * the footer row while more pages may follow. Scrolling to the end or tapping the footer asks for
 * the next page until one comes back empty.
 */
package com.melnoto.ui.fragment.other;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;

import com.android.volley.Response;
import com.lib.android.volley.toolbox.StringParamsRequest;
import com.melnoto.R;
import com.melnoto.network.RequestManager;
import com.melnoto.model.LotteryInfo;
import com.melnoto.ui.adapter.AnnounceAdapter;
import com.melnoto.ui.base.BaseTitleFragment;
import com.melnoto.util.AnnounceLoader;
import com.melnoto.util.JsonParser;
import com.melnoto.util.Logger;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ToAnnounceFragment extends BaseTitleFragment{
  private ListView listView;
  private View rootView;
  private ImageView returnIcon;
  private String goodsId;
  /**
   * Shared with the adapter and the loader. Its last entry is the footer placeholder whenever the
   * adapter shows the footer.
   */
  private List<LotteryInfo> items;
  private LotteryInfo footItem;
  private int startPage = 1;
  /**
   * Last page asked of the loader. The first response resets it to 1, and it is raised before each
   * further request.
   */
  private int page = 1;
  private boolean noMoreData;
  private AnnounceAdapter adapter;
  private AnnounceLoader announceLoader;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Bundle args = getArguments();
    if (args != null) {
      goodsId = args.getString("good_id");
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    // The root is inflated and the first request sent only once. Later calls reuse the cached view
    // after detaching it from any old parent.
    if (rootView == null) {
      rootView = inflater.inflate(R.layout.to_announce_fragment, container, false);
      init();
      loadAnnounces();
    }

    ViewGroup parent = (ViewGroup) rootView.getParent();
    if (parent != null)
      parent.removeView(rootView);

    return rootView;
  }

  public void init() {
    returnIcon = (ImageView) rootView.findViewById(R.id.iv_announce_return);
    listView = (ListView) rootView.findViewById(R.id.lv_announce_list);

    returnIcon.setOnClickListener(returnClickListener);
  }


  /**
   * 返回按钮监听
   */
  public View.OnClickListener returnClickListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      switch (v.getId()) {
        case R.id.iv_announce_return:
          getActivity().onBackPressed();
          break;
      }
    }
  };

  /**
   * 往期揭晓获取
   */
  public void loadAnnounces() {
    // The progress dialog is dismissed on both branches of the response. Network errors go to
    // errorListener.
    showProgress(getResources().getString(R.string.general_load), false);
    Map<String, String> map = new HashMap<String, String>();
    map.put("goods_id", goodsId);

    StringParamsRequest request = new StringParamsRequest(1,
        "https://www.shop.example/index.php/api/Goods/beforeAnnounce", announceResponseListener, errorListener, map);
    request.setRetryPolicy(getRetryPolicy());
    RequestManager.getInstance().addRequest(request, this);
  }

  /**
   * 往期揭晓数据获取回调
   */
  public Response.Listener<String> announceResponseListener = new Response.Listener<String>() {

    @Override
    public void onResponse(String response) {
      Logger.logError("往期揭晓："+response);
      String code = JsonParser.getCode(response);

      // A non-200 code only hides the progress, so the list stays empty and no message is shown.
      if (code.equals("200")) {
        dismissProgress();
        items = JsonParser.parseAnnounceList(response);

        adapter = new AnnounceAdapter(items, getActivity(), listener);
        adapter.setFooterClickListener(footClickListener);
        listView.setAdapter(adapter);

        // The loader is asked for page 1 with the parsed list, and its result is appended in
        // showAnnounces.
        page = 1;

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
          @Override
          public void onScrollStateChanged(AbsListView view, int scrollState) {
            if (scrollState == SCROLL_STATE_IDLE) {
              // When scrolling stops on the last row, another page is loaded. This is skipped once
              // noMoreData is set or while the footer status is 2 (loading).
              if (view.getLastVisiblePosition() == view.getCount() - 1 && !noMoreData) {
                if (adapter.getFooterView().getStatus() != 2) {
                  loadMoreAnnounces();
                }
              }
            }

          }

          @Override
          public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

          }
        });

        announceLoader = new AnnounceLoader(getActivity());
        announceLoader.setCallback(announceLoaderCallback);
        announceLoader.loadPage(page, items, goodsId);
      }
      else {
        dismissProgress();
      }
    }
  };


  /**
   * 加载下一页数据方法
   */
  private void loadMoreAnnounces() {
    if (announceLoader != null) {
      // Incremented first, so after the first response the next call asks for page 2.
      page++;
      if (adapter != null) {
        adapter.setFooterStatus(2);	// 1:有更多 2:正在加载
      }

      announceLoader.loadPage(page, items, goodsId);
    }
  }

  /**
   * FooterView的监听事件
   */
  public View.OnClickListener footClickListener = new View.OnClickListener() {

    @Override
    public void onClick(View v) {
      switch (v.getId()) {
        case R.id.foot_view_layout:

          // The footer row loads only in status 1 (has more), while its button loads regardless of
          // status.
          if (adapter != null) {
            // 如果当前状态为有更多，则继续加载
            if (adapter.getFooterView().getStatus() == 1) {
              loadMoreAnnounces();
            }
          }
          break;
        case R.id.footview_button:
          loadMoreAnnounces();
          break;
      }
    }
  };

  /**
   * 列表加载分页回调监听
   */
  public AnnounceLoader.AnnounceCallback announceLoaderCallback = new AnnounceLoader.AnnounceCallback() {

    @Override
    public void showAnnounces(List<LotteryInfo> pageItems) {

      // The footer placeholder is removed before a page is appended and put back afterwards,
      // keeping it last. An empty page removes it for good, sets noMoreData and hides the footer.
      if (adapter.getShowFooter()) {
        items.remove(items.get(items.size() - 1));
      }
      if (pageItems.size() == 0) {
        noMoreData = true;

        // 已加载全部
        adapter.setShowFooter(false);
        adapter.notifyDataSetChanged();
      }
      else {
        items.addAll(pageItems);

        // 控制Footer出现
        footItem = new LotteryInfo();
        items.add(footItem);

        adapter.setShowFooter(true);
        adapter.notifyDataSetChanged();
      }
    }

    @Override
    public void showMessage(String msg) {

    }

  };


}
