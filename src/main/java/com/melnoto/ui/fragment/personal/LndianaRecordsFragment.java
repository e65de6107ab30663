/*
 * Shows either the user's own records or another user's records in a pull-to-refresh list with
 * paging. The stored type string picks which one, and any other value starts no load. The first
 * request's response listener parses page one, installs a fresh adapter and scroll listener, and
 * creates a PageLoader. Each later page arrives in loaderCallback, which appends the items to
 * records and keeps one footer placeholder item at its end. The loading flag links the first
 * request, its listeners and onRefresh, while currentPage and noMoreData control when the next
 * page is requested.
 */
package com.melnoto.ui.fragment.personal;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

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
import com.melnoto.util.PageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 一元云购纪录
 */
public class LndianaRecordsFragment extends BaseTitleFragment implements SwipeRefreshLayout.OnRefreshListener{
	
	private View rootView;						//根布局
	private LndianaRecordsAdapter adapter;
	public SwipeRefreshLayout refreshLayout;	//下拉刷新
	private ListView recordsListView;			//夺宝记录列表
	/**
	 * Replaced as a whole on each successful first-page response; after a non-empty page load its
	 * last element is the footer placeholder, not a real record.
	 */
	private List<BannerItem> records = new ArrayList<BannerItem>();		//夺宝记录
	private BannerItem footerItem;				//底部刷新项
	private PageLoader recordsLoader;			//记录分页管理器
	private String type;						//夺宝类型(personal:个人夺宝,other:他人夺宝)
	/**
	 * Set true only by loadPersonalRecords and cleared by both listeners; onRefresh starts nothing
	 * while it is true.
	 */
	public boolean loading = false;				//是否正在刷新
	private boolean noMoreData;					//已无更多记录，后面不再加载
	/**
	 * Incremented before each next-page request and decremented on failure, so a failed page is
	 * asked for again next time.
	 */
	private int currentPage = 1;				//当前页码
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle savedInstanceState) {
		// The view and its list are built once; when the fragment's view is created again, the
		// cached view is returned and no new request is sent.
		if (rootView == null){
			rootView = inflater.inflate(R.layout.lndiana_records_fragment, group, false);
			init();
			type = AppPrefs.getInstance(getActivity()).getPersonalOrOther();
			if (type.equals("personal")){
				loadPersonalRecords(AppPrefs.getInstance(getActivity()).getUserSid(), AppPrefs.getInstance(getActivity()).getUserId());
			}else if (type.equals("other")){
				loadOtherRecords(AppPrefs.getInstance(getActivity()).getOtherUserId());
			}
			
		}
		// A View can have only one parent, so it is detached from its old container before being
		// returned for reuse.
		ViewGroup mParent = (ViewGroup)rootView.getParent();
		if (mParent != null){
			mParent.removeView(rootView);
		}
		return rootView;
	}
	
	public void init(){
		refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.refreshlayout);
		refreshLayout.setOnRefreshListener(this);
		refreshLayout.setColorSchemeResources(R.color.holo_light_blue, R.color.holo_green, R.color.holo_pink, R.color.holo_colored);
		refreshLayout.setRefreshing(false);
		recordsListView = (ListView) rootView.findViewById(R.id.mlv_personal_list);
	}
	
	/**
	 * 获取个人夺宝记录
	 */
	public void loadPersonalRecords(String session_id, String uid){
		
		// The flag is set before sending so a pull-to-refresh during this request is ignored until
		// a listener clears it.
		loading = true;
		refreshLayout.setRefreshing(loading);
		showProgress(getResources().getString(R.string.general_load), false);
		Map<String, String> params = new HashMap<String, String>();
		params.put("session_id", session_id);
		params.put("uid", uid);
		params.put("type", "all");
		// Method 1 is a Volley POST.
		StringParamsRequest request = new StringParamsRequest(
					1, 
					"https://www.api-host.example/index.php/api/Buy/personIndiana",
					responseListener,
					loadErrorListener,
					params
		);
		request.setRetryPolicy(getRetryPolicy());
		// The request is tagged with this fragment so cancelAll(this) in onDestroy can drop it.
		RequestManager.getInstance().addRequest(request, this);
		
	}
	
	/**
	 * 获取他人夺宝记录
	 */
	public void loadOtherRecords(String user_id){
		
		// Unlike the personal load, this sends only uid and does not set loading or show progress.
		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", user_id);
		params.put("type", "all");
		StringParamsRequest request = new StringParamsRequest(
					1, 
					"https://www.api-host.example/index.php/api/Buy/otherIndiana",
					responseListener, loadErrorListener, params	
		);
		request.setRetryPolicy(getRetryPolicy());
		RequestManager.getInstance().addRequest(request, this);
		
	}
	
	/**
	 * 记录请求失败：清除刷新标志和刷新圈，下拉刷新可再次加载
	 */
	public Response.ErrorListener loadErrorListener = new Response.ErrorListener(){

		@Override
		public void onErrorResponse(VolleyError error) {
			// Clearing the flag before delegating lets the user retry with a pull.
			loading = false;
			refreshLayout.setRefreshing(loading);
			errorListener.onErrorResponse(error);
		}

	};

	/**
	 * 资料响应监听
	 */
	public Response.Listener<String> responseListener = new Response.Listener<String>(){

		@Override
		public void onResponse(String response) {
			onRecordsResponse(response);
		}

		public void onRecordsResponse(String response) {
			String code = JsonParser.getCode(response);
			// Any other code only hides the progress and leaves the current list in place.
			if (code.equals("200")){
				dismissProgress();
				// The field now points to the new list, and loaderCallback appends later pages to
				// this list.
				records = JsonParser.parseNperSummaryList(response);
				adapter = new LndianaRecordsAdapter(records, getActivity(), listener);
				adapter.setFooterClickListener(footerClickListener);
				recordsListView.setAdapter(adapter);
				// A new list restarts paging at page 1 and allows further pages again.
				currentPage = 1;
				noMoreData = false;	//新列表，重新允许加载后面的页
				recordsListView.setOnScrollListener(new AbsListView.OnScrollListener() {
					@Override
					public void onScrollStateChanged(AbsListView view, int scrollState) {
						if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
							// Fires when scrolling stops with the last row showing; with 20 rows,
							// the last visible position 19 equals 20 - 1.
							if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
								// 状态2表示底部正在加载
								if (!noMoreData && adapter.getFooterView().getStatus() != 2) {
									loadNextPage();
								}
							}
						}
					}
					@Override
					public void onScroll(AbsListView view, int firstVisibleItem,
							int visibleItemCount, int totalItemCount) {}
				});
				// A new loader is made for each fresh list; its results for page currentPage come
				// back through loaderCallback.
				recordsLoader = new PageLoader(getActivity());
				recordsLoader.setCallback(loaderCallback);
				recordsLoader.loadRecords(currentPage, records, type, "all");
			}else{
				dismissProgress();
			}
			// Cleared on both branches so refresh works again whatever the code was.
			loading = false;
			refreshLayout.setRefreshing(loading);
		}
		
	};
	
	/**
	 * 底部刷新点击监听
	 */
	public View.OnClickListener footerClickListener = new View.OnClickListener(){

		@Override
		public void onClick(View view) {
			switch (view.getId()){
			case R.id.foot_view_layout:
		       // Tapping the footer area loads only in status 1, but the footer button below loads
		       // in any status.
		       if (adapter != null && adapter.getFooterView().getStatus() == 1){
		           // 加载下一页
		           loadNextPage();
		       }
		       break;
			case R.id.footview_button:
				// 加载下一页
	           loadNextPage();
			   break;
			}
		}
		
	};
	
	/**
	 * 分页加载响应监听
	 */
	public PageLoader.PageCallback loaderCallback = new PageLoader.PageCallback(){

		@Override
		public void onLoaded(List<BannerItem> data) {
            // When the footer is enabled the last element is the placeholder. It is removed first
            // so only one remains: 10 items plus footer is 11, remove gives 10, 10 more gives 20,
            // the new footer gives 21.
            if (adapter.isFooterEnabled()) {
            	// 移除上次添加的底部占位项
                records.remove(records.get(records.size()-1));
            }
            // An empty page ends paging, and the scroll listener then stops calling loadNextPage.
            if (data.size() == 0) {
                noMoreData = true;
                adapter.setFooterEnabled(false);
                adapter.notifyDataSetChanged();
            } else {
            	records.addAll(data);
            	footerItem = new BannerItem();
        		records.add(footerItem);
        		adapter.setFooterEnabled(true);
            	adapter.notifyDataSetChanged();
            }
		}

		@Override
		public void onFailure(String message) {
			// 加载失败：页码退回，底部恢复为“点击加载更多”，可再次加载同一页
			currentPage--;
			adapter.updateFooterStatus(1);
			showMsg(message);
		}
		
	};
	
	/**
     * 加载下一页
     */
    private void loadNextPage() {
        // The loader exists only after a first successful response, so no paging happens before
        // that.
        if (recordsLoader != null) {
            currentPage++;
            if (adapter != null) {
               // Status 2 makes the scroll listener skip duplicate requests while this page is
               // pending.
               adapter.updateFooterStatus(2);
            }
            recordsLoader.loadRecords(currentPage, records, type, "all");
        }
    }

	/**
	 * 刷新响应
	 */
	@Override
	public void onRefresh() {
		// Reuses the type read in onCreateView, but reads the user values from AppPrefs again.
		if (!loading){
			if (type.equals("personal")){
				loadPersonalRecords(AppPrefs.getInstance(getActivity()).getUserSid(), AppPrefs.getInstance(getActivity()).getUserId());
			}else if (type.equals("other")){
				loadOtherRecords(AppPrefs.getInstance(getActivity()).getOtherUserId());
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancels every request tagged with this fragment, so their listeners are not run after
		// destruction.
		RequestManager.getInstance().cancelAll(this);
	}

}
