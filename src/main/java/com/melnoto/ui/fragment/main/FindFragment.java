/*
 * Discovery tab: the base class builds a titled container, the find_fragment content is added to
 * it, and the activity list is loaded from the server once. Tapping a list row opens WebActivity
 * with that activity's name and link. Tapping the sharing row opens SunSharingActivity. The
 * activities list is replaced by each successful response, and the item click listener reads it by
 * position.
 */
package com.melnoto.ui.fragment.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.android.volley.Request;
import com.android.volley.Response;
import com.lib.android.volley.toolbox.StringParamsRequest;
import com.melnoto.R;
import com.melnoto.network.RequestManager;
import com.melnoto.model.GoodsInfo;
import com.melnoto.model.WebInfo;
import com.melnoto.ui.activity.SunSharingActivity;
import com.melnoto.ui.activity.WebActivity;
import com.melnoto.ui.adapter.ActivityListAdapter;
import com.melnoto.ui.base.BaseLifeCycleFragment;
import com.melnoto.ui.base.BaseTitleFragment;
import com.melnoto.util.JsonParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 发现Fragment
 */
public class FindFragment extends BaseLifeCycleFragment {
    /**
     * The outer view from the base class; it is cached so setup and loading run only once per
     * fragment instance.
     */
    private View rootView;
	/**
	 * The inner content view; init looks up its child views here.
	 */
	private View view;
	private RelativeLayout sunLayout;
	private ListView activityListView;
	private ActivityListAdapter adapter;
	/**
	 * Replaced by each successful response; row positions index into this list.
	 */
	private List<GoodsInfo> activities = new ArrayList<GoodsInfo>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Title setup and content insertion run only on the first call; the activity list is also
        // fetched only then.
        if (rootView == null) {
            rootView = super.onCreateView(inflater, container, savedInstanceState);
			view = inflater.inflate(R.layout.find_fragment, container, false);
			setTitleType(BaseTitleFragment.ViewType.TEXTVIEW).setTitle(getResources().getString(R.string.tab_find)).addContentView(view);
			init();
			loadActivities();
        }
        // Detaches the cached root from any previous parent so it can be attached again.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

	public void init(){
		sunLayout = (RelativeLayout)view.findViewById(R.id.rl_find_sun);
		activityListView=(ListView)view.findViewById(R.id.lv_activity_list);
		sunLayout.setOnClickListener(clickListener);
		activityListView.setOnItemClickListener(itemClickListener);
	}

	/**
	 * 监听点击活动列表子项
	 */
	public AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener(){

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
			// The position indexes the same list the adapter was built from, so a row maps to its
			// activity's name and link.
			WebInfo webInfo = new WebInfo();
			webInfo.webtitle = activities.get(position).getName();
			webInfo.weburl = activities.get(position).getLink();
			Intent intent = new Intent(getActivity(), WebActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("webinfo", webInfo);
			intent.putExtras(bundle);
			startActivity(intent);
		}

	};

    /**
     * 监听点击事件
     */
    public View.OnClickListener clickListener = new View.OnClickListener(){

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                /** 晒一晒 */
                case R.id.rl_find_sun:
                    Intent intent = new Intent(getActivity(), SunSharingActivity.class);
                    Bundle bundle = new Bundle();
                    // Opens the sharing screen with type "1" and an empty share value.
                    bundle.putString("type", "1");
                    bundle.putString("share", "");
                    intent.putExtras(bundle);
                    startActivity(intent);
                    break;
            }
        }
    };

	/**
	 * 获取服务器活动列表响应结果
	 */
	public Response.Listener<String> activityListResponse = new Response.Listener<String>(){

		@Override
		public void onResponse(String response) {
			// Non-200 replies are ignored, so the previously shown list stays in place.
			if (JsonParser.getCode(response).equals("200")) {
				activities = JsonParser.parseNavList(response);
				adapter = new ActivityListAdapter(activities, getActivity(), listener);
				activityListView.setAdapter(adapter);
				adapter.notifyDataSetChanged();
			}
		}

	};

	/**
	 * 加载服务器活动列表响应数据
	 */
	public void loadActivities(){
		// No parameters are sent; the POST body is empty.
		HashMap<String, String> params = new HashMap<String, String>();
		StringParamsRequest request = new StringParamsRequest(Request.Method.POST, "https://www.shop.example/index.php/api/Goods/activityInfo",
				activityListResponse, errorListener, params);
		request.setRetryPolicy(getRetryPolicy());
		// The fragment is passed as the request tag; failures go to the inherited errorListener.
		RequestManager.getInstance().addRequest(request, this);
	}

	@Override
	public void onShow() {

	}

	@Override
	public void onHide() {

	}

}
