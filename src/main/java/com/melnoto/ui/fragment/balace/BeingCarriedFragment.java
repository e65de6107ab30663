/*
 * Lists the signed-in user's purchase records of type "ing" in a pull-to-refresh list with a
 * paging footer. loadData posts the session id, user id and type. responseListener parses the
 * reply into a fresh list and adapter, then hands paging to a PageLoader whose results arrive in
 * pageCallback. loadNextPage fetches further pages on scrolling to the last row or tapping the
 * footer, coordinated through pageNumber, noMoreData, loading and the footer's status.
 */
package com.melnoto.ui.fragment.balace;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lib.android.volley.toolbox.StringParamsRequest;
import com.melnoto.R;
import com.melnoto.model.BannerItem;
import com.melnoto.network.RequestManager;
import com.melnoto.ui.adapter.LndianaRecordsAdapter;
import com.melnoto.ui.base.BaseTitleFragment;
import com.melnoto.util.AppPrefs;
import com.melnoto.util.JsonParser;
import com.melnoto.util.Logger;
import com.melnoto.util.PageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BeingCarriedFragment  extends BaseTitleFragment implements SwipeRefreshLayout.OnRefreshListener {
	
	private View										rootView;
	private ListView									listView;

	/**
	 * Replaced on each successful first response, then grown in place by pageCallback; while the
	 * footer is enabled, its last entry is a blank BannerItem for the footer row.
	 */
	private List<BannerItem> dataList = new ArrayList<BannerItem>();
	
	public SwipeRefreshLayout refreshLayout;
	
	public boolean loading = false;
	private  PageLoader pageLoader;
	/**
	 * Incremented before each next-page load and decremented on failure: if page 3 fails, it drops
	 * back to 2, so the next attempt asks for 3 again.
	 */
	private int  pageNumber = 1;
	private  LndianaRecordsAdapter listAdapter;
	
	private BannerItem footerItem;
	
	/**
	 * Set when a page comes back empty; it stops scroll-triggered loading until a successful
	 * refresh clears it.
	 */
	private boolean noMoreData;
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// The view is inflated, wired and loaded only on the first call; recreating the view
		// reuses this tree without refetching.
		if (rootView == null)
		{
			rootView = inflater.inflate(R.layout.being_carried_fragment,container, false);

			init();
		
			
			loadData(AppPrefs.getInstance(getActivity()).getUserSid(),AppPrefs.getInstance(getActivity()).getUserId());
		}
		
		// A cached rootView may still sit in its old container, and Android refuses to add a view
		// that already has a parent.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null)
		{
			parent.removeView(rootView);
		}

		return rootView;
	}
	
	public void init(){

		refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.refreshlayout);
		
		
		
		
		refreshLayout.setOnRefreshListener(this);
		
		refreshLayout.setColorSchemeResources(R.color.holo_light_blue, R.color.holo_green,
				R.color.holo_pink, R.color.holo_colored);
		refreshLayout.setRefreshing(false);
		listView = (ListView) rootView.findViewById(R.id.mlv_being_list);
		
		
	
	}
	
	
	
	/**
	 * Sets loading so onRefresh ignores overlapping pulls, shows a non-cancelable dialog, and
	 * sends the first-page request answered by responseListener or loadErrorListener.
	 */
	public void loadData(String sessionId,String uid){
		
		loading = true;
		refreshLayout.setRefreshing(loading);
		
		showProgress(getResources().getString(R.string.general_load), false);
		
		Map<String, String> params = new HashMap<String, String>();
		params.put("session_id", sessionId);
		params.put("uid", uid);
		params.put("type", "ing");
		
		StringParamsRequest request = new StringParamsRequest(Method.POST, "https://www.shop.example/index.php/api/Buy/personIndiana", responseListener, loadErrorListener, params);
		request.setRetryPolicy(getRetryPolicy());
		// Added with this fragment as tag, the same key that onDestroy passes to cancelAll.
		RequestManager.getInstance().addRequest(request,this);
		
	}
	
	/** 记录请求失败：清除加载标志和刷新圈，下拉刷新可再次加载 */
	public Response.ErrorListener loadErrorListener = new Response.ErrorListener()
	{
		@Override
		public void onErrorResponse(VolleyError error)
		{
			loading = false;
			refreshLayout.setRefreshing(loading);
			errorListener.onErrorResponse(error);
		}
	};
	
	
	/******************************************** 操作逻辑 ******************************************************************/

	public Response.Listener<String> responseListener = new Response.Listener<String>()
	{
		@Override
		public void onResponse(String response)
		{
			
			// Any code other than 200 only closes the dialog; the current list and adapter stay.
			if(JsonParser.getCode(response).equals("200")){
				
				dismissProgress();
				
				
				dataList = JsonParser.parseNperSummaryList(response);
				
				listAdapter = new LndianaRecordsAdapter(dataList, getActivity(), listener);
				
				listAdapter.setFooterClickListener(footClickListener);
				
				listView.setAdapter(listAdapter);
				
				pageNumber = 1;
				
				noMoreData = false; // 新列表，重新允许加载后面的页
				
				
				
				
				
				listView.setOnScrollListener(new AbsListView.OnScrollListener() {
					
					// Example: 20 records plus the footer give a count of 21, so going idle with
					// position 20 visible loads the next page unless paging has ended or a load is
					// pending.
					@Override
					public void onScrollStateChanged(AbsListView view, int scrollState) {
						
						// 滚动到底部且未在加载时，加载下一页（状态 2 为加载中）
						if (scrollState == SCROLL_STATE_IDLE
								&& view.getLastVisiblePosition() == (view.getCount() - 1)
								&& (!noMoreData) && (listAdapter.getFooterView().getStatus() != 2)) {
							loadNextPage();
						}
						
					}
					
					@Override
					public void onScroll(AbsListView view, int firstVisibleItem,
							int visibleItemCount, int totalItemCount) {
						
					}
				});
				// Until this first success, pageLoader is null and loadNextPage does nothing.
				pageLoader = new PageLoader(getActivity());
				pageLoader.setCallback(pageCallback);
				pageLoader.loadRecords(pageNumber,dataList,"personal","ing");
				
				
			
			}
			else{
				dismissProgress();
			}
			loading = false;
			refreshLayout.setRefreshing(loading);
		
		}
	};
	
	public View.OnClickListener footClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View view)
		{
			switch (view.getId())
			{
			case R.id.foot_view_layout:
				if (listAdapter != null && listAdapter.getFooterView().getStatus() == 1)
				{
					loadNextPage();
				}
				break;
			case R.id.footview_button:
				loadNextPage();
				break;
			}
		}
	};
	
	public PageLoader.PageCallback	pageCallback	= new PageLoader.PageCallback()
													{
														@Override
														public void onLoaded(List<BannerItem> datas)
														{
															
															// The old footer item is removed first, so the
															// merged rows are followed by a single new footer,
															// or by none once paging ends.
															if (listAdapter.isFooterEnabled())
															{
																dataList.remove(dataList.get(dataList.size() - 1));
															}
															Logger.logError("ogsllglgs  ："+datas.size());
															if (datas.size() == 0)
															{
																
																noMoreData = true;
																// cancel footer
																listAdapter.setFooterEnabled(false);
																listAdapter.notifyDataSetChanged();
																
																
															}
															else
															{
																// Example: with 10 records and a footer, a page of
																// 10 arrives; the footer is removed, 10 rows are
																// appended and a new footer is added, giving 21
																// entries.
																dataList.addAll(datas);
																Logger.logError("ogsllglgs  ");
																// add footer
																footerItem = new BannerItem();
																dataList.add(footerItem);
																listAdapter.setFooterEnabled(true);
																
																listAdapter.notifyDataSetChanged();
															}
														}

														@Override
														public void onFailure(String errorMsg)
														{
															// 加载失败：页码退回，底部恢复为“点击加载更多”，可再次加载同一页
															pageNumber--;
															listAdapter.updateFooterStatus(1);
															showMsg(errorMsg);
														}
													};
													
													
													
		/**
		 * Footer status 2 is set before the request, so the scroll check cannot start a second
		 * load while this one is pending.
		 */
		private void loadNextPage()
		{
			if (pageLoader != null)
			{
				pageNumber++;
				if (listAdapter != null)
				{
					listAdapter.updateFooterStatus(2);
				}
				pageLoader.loadRecords(pageNumber,dataList,"personal","ing");
			}
		}
													
	@Override
	public void onRefresh() {
		
		// Ignored while a first-page load is running; otherwise reloads page 1 with the stored
		// session id and user id.
		if(!loading){
			loadData(AppPrefs.getInstance(getActivity()).getUserSid(),AppPrefs.getInstance(getActivity()).getUserId());
	
		}
	}
	
	@Override
	public void onDestroy() {
	
		super.onDestroy();
		
		RequestManager.getInstance().cancelAll(this);
	}

}
