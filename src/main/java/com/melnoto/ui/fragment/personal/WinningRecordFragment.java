/*
 * Shows the user's winning records in a list with pull-to-refresh and paged loading. loadWinnings
 * requests page 0 through RequestManager. On code 200 the parsed records get a new adapter, a
 * scroll listener and a new WinRecordLoader, which fetches page 1 into the same list; code 139
 * shows the empty view instead. Later pages come from loadNextPage, called when scrolling reaches
 * the bottom or the footer is tapped. pageCallback then appends each page plus a placeholder
 * footer record, or marks the end when a page is empty.
 */
package com.melnoto.ui.fragment.personal;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lib.android.volley.toolbox.StringParamsRequest;
import com.melnoto.R;
import com.melnoto.model.WinningRecord;
import com.melnoto.network.RequestManager;
import com.melnoto.ui.adapter.WinningRecordAdapter;
import com.melnoto.ui.base.BaseTitleFragment;
import com.melnoto.util.AppPrefs;
import com.melnoto.util.JsonParser;
import com.melnoto.util.Logger;
import com.melnoto.util.WinRecordLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 中奖记录
 */
public class WinningRecordFragment extends BaseTitleFragment implements
		SwipeRefreshLayout.OnRefreshListener {

	private View rootView;
	private TextView emptyView;
	public SwipeRefreshLayout refreshLayout;// 加载
	private ImageView backView;
	private ListView listView;

	// 分页加载
	private WinRecordLoader pageLoader;
	private boolean reachedEnd; // 是否已加载到最后一页

	// 中奖数据
	private WinningRecordAdapter adapter;
	private List<WinningRecord> records = new ArrayList<WinningRecord>();
	/**
	 * Placeholder appended as the last record while the footer is shown; onPageLoaded removes the
	 * last record before adding a page.
	 */
	private WinningRecord footerItem;
	/**
	 * Page 0 is requested by loadWinnings. After a successful response the index moves to 1, and
	 * loadNextPage increases it from there; a page that fails to load takes it back.
	 */
	private int pageIndex = 0; // 当前加载的页
	/**
	 * Set only around the first-page request; onRefresh ignores pulls while it is true.
	 */
	public boolean loading = false; // 防止重复加载同一页

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is inflated and page 0 requested again on every onCreateView call.
		rootView = inflater.inflate(R.layout.winnig_record_fragment, container,
				false);
		init();
		loadWinnings();
		return rootView;
	}

	/**
	 * 初始化相关控件 给相关组件设置监听事件
	 */
	public void init() {
		backView = ((ImageView) rootView.findViewById(R.id.iv_winning_return));// 标题返回键
		emptyView = (TextView) rootView.findViewById(R.id.tv_win_record_null);
		refreshLayout = (SwipeRefreshLayout) rootView
				.findViewById(R.id.refreshlayout);

		refreshLayout.setOnRefreshListener(this);
		refreshLayout.setColorSchemeResources(R.color.holo_light_blue,
				R.color.holo_green, R.color.holo_pink, R.color.holo_colored);
		refreshLayout.setRefreshing(false);

		listView = (ListView) rootView.findViewById(R.id.mlv_winning_addess);

		backView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().onBackPressed();
			}
		});

	}

	/**
	 * 准备网络请求：加载中奖数据
	 */
	public void loadWinnings() {
		loading = true;
		refreshLayout.setRefreshing(loading);
		String uid = AppPrefs.getInstance(getActivity()).getUserId();
		String sid = AppPrefs.getInstance(getActivity()).getUserSid();
		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", uid);
		params.put("session_id", sid);
		params.put("page", "" + pageIndex);
		StringParamsRequest request = new StringParamsRequest(1,
				"https://www.shop.example/index.php/api/Buy/personalWinRecord",
				responseListener, loadErrorListener, params);
		request.setRetryPolicy(getRetryPolicy());
		RequestManager.getInstance().addRequest(request, this);
	}

	/**
	 * 首页请求失败：清除加载标志和刷新圈，下拉刷新可再次加载
	 */
	public Response.ErrorListener loadErrorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			loading = false;
			refreshLayout.setRefreshing(false);
			errorListener.onErrorResponse(error);
		}
	};

	/**
	 * 网络请求响应
	 */
	public Response.Listener<String> responseListener = new Response.Listener<String>() {
		@Override
		public void onResponse(final String response) {
			Logger.logError("中奖记录：" + response);
			String code = JsonParser.getCode(response);
			if (code.equals("200")) {
				// The first page replaces both the list and the adapter, so a refresh drops any
				// pages loaded before it.
				records = JsonParser.parseWinPrizeList(response);
				adapter = new WinningRecordAdapter(records, getActivity(), listener);
				adapter.setFooterClickListener(footClickListener);
				listView.setAdapter(adapter);
				refreshLayout.setVisibility(View.VISIBLE);
				// pageIndex becomes 1 and the loader is asked for that page right away, so the
				// second page arrives without any scrolling.
				pageIndex = 1;
				reachedEnd = false; // 新列表，重新允许加载后面的页
				listView.setOnScrollListener(new AbsListView.OnScrollListener() {
					@Override
					public void onScrollStateChanged(AbsListView view,
							int scrollState) {
						// Loads only when scrolling stops with the last row visible and the end
						// has not been reached; footer status 2 means a page is already loading,
						// and the early return stops a duplicate request.
						if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
								&& view.getLastVisiblePosition() == view
										.getCount() - 1 && !reachedEnd) {
							// 状态2：正在加载
							if (adapter.getFooterView().getStatus() == 2) {
								return;
							}
							loadNextPage();
						}
					}

					@Override
					public void onScroll(AbsListView view, int firstVisibleItem,
							int visibleItemCount, int totalItemCount) {

					}
				});
				// A new loader is made for each first-page response, replacing any earlier loader.
				pageLoader = new WinRecordLoader(getActivity());
				pageLoader.setLoadCallback(pageCallback);
				pageLoader.loadPage(pageIndex, records);
				adapter.notifyDataSetChanged();
			} else if (code.equals("139")) {
				emptyView.setVisibility(View.VISIBLE);
				// 没有中奖记录
			}
			// Cleared for every response code, including codes other than 200 and 139, which
			// change nothing else.
			loading = false;
			refreshLayout.setRefreshing(false);
		}
	};

	/** 点击FooterView事件 */
	public View.OnClickListener footClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.foot_view_layout:
				// Tapping the footer row loads only in status 1, while the footer button loads
				// whatever the status is.
				if (adapter != null
						&& adapter.getFooterView().getStatus() == 1) {
					loadNextPage();
				}
				break;
			case R.id.footview_button:
				loadNextPage();
				break;
			}
		}
	};

	/**
	 * 分页数据加载回调
	 */
	public WinRecordLoader.LoadCallback pageCallback = new WinRecordLoader.LoadCallback() {
		@Override
		public void onPageLoaded(List<WinningRecord> pageRecords) {
			// Removing the old placeholder keeps the footer as the single last row. Example: 10
			// records plus a footer and a page of 10 give 20 records plus a new footer.
			if (adapter.isFooterShown()) {
				records.remove(records.get(records.size() - 1));
			}
			// An empty page marks the end, and the footer is then hidden until the list is loaded
			// again.
			if (pageRecords.size() == 0) {
				reachedEnd = true; // 已加载到了最后一页
				adapter.setFooterShown(false);
				adapter.notifyDataSetChanged();
			} else {
				records.addAll(pageRecords);
				footerItem = new WinningRecord();
				records.add(footerItem);
				adapter.setFooterShown(true);
				adapter.notifyDataSetChanged();
			}
		}

		@Override
		public void onLoadError(String code) {
			// 加载失败：页码退回，底部恢复为“点击加载更多”，可再次加载同一页
			pageIndex--;
			adapter.setFooterStatus(1);
			showMsg(code);
		}
	};

	/**
	 * 下拉刷新
	 */
	@Override
	public void onRefresh() {
		// Restarts paging from page 0 unless the first page is still loading.
		if (!loading) {
			pageIndex = 0;
			loadWinnings();
		}
	}

	/** 加载下一页分页数据 */
	private void loadNextPage() {
		// pageLoader exists only after a successful first-page response, so before that no next
		// page is requested.
		if (pageLoader != null) {
			pageIndex++;
			if (adapter != null) {
				adapter.setFooterStatus(2); // 正在加载
			}
			pageLoader.loadPage(pageIndex, records);
		}
	}

}
