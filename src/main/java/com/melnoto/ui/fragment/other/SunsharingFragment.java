/*
 * Lists share posts, either all of them (type "1") or those for one goods id (type "4"), and loads
 * further pages at the bottom. The fragment arguments pick the type and the goods id. The first
 * response builds the list and adapter, then hands paging to a ShareLoader whose callback appends
 * each page. A blank ShareItem kept as the last list entry stands for the footer row and is
 * removed and re-added around every appended page. More is loaded when scrolling stops at the last
 * row or from the footer, and tapping a row opens ShareDetailedActivity with that share's id.
 */
package com.melnoto.ui.fragment.other;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.android.volley.Response;
import com.lib.android.volley.toolbox.StringParamsRequest;
import com.melnoto.R;
import com.melnoto.network.RequestManager;
import com.melnoto.model.ShareItem;
import com.melnoto.ui.activity.ShareDetailedActivity;
import com.melnoto.ui.adapter.SunSharingAdapter;
import com.melnoto.ui.base.BaseTitleFragment;
import com.melnoto.util.JsonParser;
import com.melnoto.util.Logger;
import com.melnoto.util.ShareLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SunsharingFragment extends BaseTitleFragment {

  private ListView listView;
  private ImageView returnIcon;
  private SunSharingAdapter adapter;
  private ShareLoader shareLoader;
  /**
   * Holds the clicked row's item, and showShares later replaces it with the blank footer item it
   * appends.
   */
  private ShareItem selectedShare;
  private View rootView;
  private String type; // 1-全部晒单 4-商品晒单
  /**
   * Set once a page comes back empty, after which scrolling no longer triggers loading.
   */
  private boolean noMoreData;
  /**
   * Number of the last page asked of the loader. Each first response resets it to 1, and it is
   * incremented before each further request.
   */
  private int page = 1;
  /**
   * Shared with the adapter and the loader. While the footer shows, its last entry is the blank
   * footer item, not a real share.
   */
  private List<ShareItem> shares = new ArrayList<ShareItem>();
  private String goodsId; // 商品id（参数 share），用于商品晒单查询

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Bundle args = getArguments();
    if (args != null) {
      type = args.getString("type");
      goodsId = args.getString("share");
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    if (rootView == null) {
      rootView = inflater.inflate(R.layout.sunsharing_fragment, container, false);
      init();
      // Only types "1" and "4" start a request; any other value leaves the list empty.
      if (type.equals("1")){
        Logger.logError("全部晒单");
        loadAllShares();
      }
      // 商品晒单
      else if (type.equals("4")) {
        loadGoodsShares(goodsId);
      }
    }

    // The root view is cached, so it is detached from any earlier parent before being returned
    // again.
    ViewGroup parent = (ViewGroup) rootView.getParent();
    if (parent != null)
      parent.removeView(rootView);

    return rootView;
  }


  /**
   * Iniitlize data
   */
  public void init() {
    listView = (ListView) rootView.findViewById(R.id.mlv_sun_share_list);
    returnIcon = (ImageView) rootView.findViewById(R.id.iv_sun_return);

    returnIcon.setOnClickListener(returnClickListener);

    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        selectedShare = shares.get(position);
        Intent intent = new Intent(getActivity(), ShareDetailedActivity.class);
        Bundle bundle = new Bundle();
        // Opens the detail screen with type "1" and the clicked row's share_id.
        bundle.putString("type", "1");
        bundle.putString("share_id", shares.get(position).share_id);
        intent.putExtras(bundle);
        startActivity(intent);
      }
    });
  }

  /**
   * 返回键监听
   */
  public View.OnClickListener returnClickListener = new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        switch (v.getId()) {
          case R.id.iv_sun_return:
            getActivity().onBackPressed();
            break;
        }
      }
    };

  /**
   * 获取所有晒单
   */
  public void loadAllShares() {
    // Listing all shares needs no parameters, so the map is empty.
    HashMap<String, String> map = new HashMap<>();

    StringParamsRequest request = new StringParamsRequest(1,
        "https://www.shop.example/index.php/api/Buy/allShare", shareResponseListener, errorListener, map);
    request.setRetryPolicy(getRetryPolicy());
    RequestManager.getInstance().addRequest(request, this);
  }

  /**
   * 商品晒单
   */
  public void loadGoodsShares(String goods_id) {
    Map<String, String> map = new HashMap<>();

    map.put("goods_id", goods_id);

    StringParamsRequest request = new StringParamsRequest(1,
        "https://www.shop.example/index.php/api/Buy/goodsShareDetail", shareResponseListener, errorListener, map);
    request.setRetryPolicy(getRetryPolicy());
    RequestManager.getInstance().addRequest(request, this);
  }

  /**
   * 晒单数据获取回调
   */
  public Response.Listener<String> shareResponseListener = new Response.Listener<String>() {

    @Override
    public void onResponse(String response) {
      Logger.logError("全部晒单查询："+response);
      String code = JsonParser.getCode(response);

      if (code.equals("200")) {
        // The parsed list replaces shares, and a new adapter is built over it.
        shares = JsonParser.parseShareList(response);

        adapter = new SunSharingAdapter(shares, getActivity(), listener);
        adapter.setFooterClickListener(footClickListener);
        listView.setAdapter(adapter);

        // Paging restarts from 1, and the loader is asked for page 1 with the freshly parsed list.
        // Its result arrives in showShares.
        page = 1;

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
          @Override
          public void onScrollStateChanged(AbsListView view, int scrollState) {
            if (scrollState == SCROLL_STATE_IDLE) {
              // When scrolling stops with the last row in view, another page is requested. This is
              // skipped once all data is loaded or while the footer shows status 2 (loading).
              if (view.getLastVisiblePosition() == view.getCount() - 1 && !noMoreData) {
                if (adapter.getFooterView().getStatus() != 2) {
                  loadMoreShares();
                }
              }
            }

          }

          @Override
          public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

          }
        });

        shareLoader = new ShareLoader(getActivity());
        shareLoader.setCallback(shareLoaderCallback);
        shareLoader.loadPage(page, shares, type, goodsId);
      }
      else {
        showMsg(JsonParser.getMessage(response));
      }
    }
  };



  private void loadMoreShares() {
    if (shareLoader != null) {

      // The page number is raised before the request, so the first call after a first response
      // asks for page 2.
      page++;
      if (adapter != null) {
        adapter.setFooterStatus(2);	// 1:有更多 2:正在加载
      }

      if (type.equals("1")){
        // Type "1" sends an empty goods id, while type "4" sends the one from the arguments.
        shareLoader.loadPage(page, shares, type, "");
      }
      // 商品晒单
      else if (type.equals("4")) {
        shareLoader.loadPage(page, shares, type, goodsId);
      }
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

          // Tapping the footer row loads only while it shows status 1 (has more). The footer's
          // button loads without checking status.
          if (adapter != null) {
            // 如果当前状态为有更多，则继续加载
            if (adapter.getFooterView().getStatus() == 1) {
              loadMoreShares();
            }
          }
          break;
        case R.id.footview_button:
          loadMoreShares();
          break;
      }
    }
  };

  /**
   * 晒单加载分页回调监听
   */
  public ShareLoader.ShareCallback shareLoaderCallback = new ShareLoader.ShareCallback() {

    @Override
    public void showShares(List<ShareItem> pageShares) {

      // Drops the blank footer item before appending, so it ends up last again. Example: [a, b,
      // footer] with page [c] becomes [a, b], then [a, b, c], then [a, b, c, footer]. An empty
      // page leaves [a, b] with the footer hidden.
      if (adapter.getShowFooter()) {
        shares.remove(shares.get(shares.size() - 1));
      }
      if (pageShares.size() == 0) {
        // An empty page ends paging: the footer is hidden and scroll loading stops.
        noMoreData = true;

        // 已加载全部
        adapter.setShowFooter(false);
        adapter.notifyDataSetChanged();
      }
      else {
        shares.addAll(pageShares);

        // 控制Footer出现
        selectedShare = new ShareItem();
        shares.add(selectedShare);

        adapter.setShowFooter(true);
        adapter.notifyDataSetChanged();
      }
    }

    @Override
    public void showMessage(String msg) {
    }

  };

}
