/*
 * Lists the signed-in user's shares, fetched when the view is first built and again when
 * ShareActivity returns RESULT_OK. loadShares posts uid and session id, and responseListener
 * handles the reply by its code. Code "200" fills the list and sets up item clicks, and "144"
 * shows the empty text. An item whose complete value is "1" opens ShareDetailedActivity. An item
 * with "0" opens ShareActivity for a result with request code 0, which onActivityResult matches to
 * reload the list.
 */
package com.melnoto.ui.fragment.personal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.lib.android.volley.toolbox.StringParamsRequest;
import com.melnoto.R;
import com.melnoto.model.ShareItem;
import com.melnoto.network.RequestManager;
import com.melnoto.ui.adapter.SunSharingAdapter;
import com.melnoto.ui.activity.ShareActivity;
import com.melnoto.ui.activity.ShareDetailedActivity;
import com.melnoto.ui.base.BaseTitleFragment;
import com.melnoto.util.AppPrefs;
import com.melnoto.util.JsonParser;
import com.melnoto.util.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 个人晒单
 */
public class PersonalShareFragment extends BaseTitleFragment{
	
	private View rootView;						//根布局
	private TextView emptyView;					//无晒单提示
	private ImageView backButton;				//返回按钮
	private ListView shareListView;				//晒单列表
	private SunSharingAdapter shareAdapter;		//晒单列表适配器
	/**
	 * Read from AppPrefs once in onCreateView and reused when the list is reloaded after a share.
	 */
	private String sessionId, uid;				//登陆参数SESSIONID
	private final int initialIndex = 0;
	private List<ShareItem> shareList = new ArrayList<ShareItem>();		//晒单列表
	private ShareItem selectedShare;			//选中晒单
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle savedInstanceState) {
		// Built once; on a later onCreateView the cached view is returned without reloading.
		if (rootView == null){
			rootView = inflater.inflate(R.layout.share_sun_fragment, group, false);
			init();
			sessionId = AppPrefs.getInstance(getActivity()).getUserSid();
			uid = AppPrefs.getInstance(getActivity()).getUserId();
			// Argument order is uid then sessionId, which matches the loadShares signature.
			loadShares(uid, sessionId);
		}
		ViewGroup mParent = (ViewGroup)rootView.getParent();
		if (mParent != null){
			mParent.removeView(rootView);
		}
		return rootView;
	}
	
	/**
	 * 初始化控件
	 */
	public void init(){
		backButton = (ImageView) rootView.findViewById(R.id.iv_me_share_return);
		emptyView = (TextView) rootView.findViewById(R.id.tv_share_null);
		shareListView = (ListView) rootView.findViewById(R.id.lv_share_list);
		backButton.setOnClickListener(backClickListener);
	}
	
	/**
	 * 按钮单击监听
	 */
	public View.OnClickListener backClickListener = new View.OnClickListener(){
		@Override
		public void onClick(View view) {
			switch (view.getId()){
			case R.id.iv_me_share_return:
				// The back arrow hands off to the activity's normal back handling.
				getActivity().onBackPressed();
				break;
			}
		}
	};
	
	/**
	 * 晒单页面成功返回后刷新列表
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 0 matches the code used when opening ShareActivity for an unshared item;
		// other results are ignored.
		if (requestCode == 0 && resultCode == Activity.RESULT_OK){
			Logger.logError("\u6652\u4f46\u6210\u529f\uff01");
			loadShares(uid, sessionId);
		}
	}
	
	/**
	 * 获取分享列表
	 */
	public void loadShares(String uid, String sessionId){
		showProgressMessage(getString(R.string.general_load));
		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", uid);
		params.put("session_id", sessionId);
		// Method 1 is a Volley POST; failures go to errorListener.
		StringParamsRequest request = new StringParamsRequest(
					1, 
					"https://www.api-host.example/index.php/api/Buy/personalShare",
					responseListener, errorListener, params	
		);
		request.setRetryPolicy(getRetryPolicy());
		// The request is tagged with this fragment in RequestManager.
		RequestManager.getInstance().addRequest(request, this);
	}
	
	/**
	 * 晒单查询响应监听
	 */
	public Response.Listener<String> responseListener = new Response.Listener<String>(){

		@Override
		public void onResponse(String response) {
			onShareResponse(response);
		}

		public void onShareResponse(String response) {
			Logger.logError("\u4e2a\u4eba\u6652\u5355\u67e5\u8be2\uff1a" + response);
			// The progress is dismissed before the code is checked, so it clears for every
			// response.
			dismissProgress();
			String code = JsonParser.getCode(response);
			if (code.equals("200")){
				shareListView.setVisibility(View.VISIBLE);
				// The click handler reads from this same list, so a clicked position maps to the
				// adapter row shown.
				shareList = JsonParser.parseShareList(response);
				shareAdapter = new SunSharingAdapter(shareList, getActivity(), listener);
				shareListView.setAdapter(shareAdapter);
				shareListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						Logger.logError("\u70b9\u51fb\u672a\u6652\u5355ITEM: " + position);
						selectedShare = shareList.get(position);
						// A complete value other than "1" or "0" makes the click do nothing.
						if (selectedShare.complete.equals("1")){		//点击已晒单项
							Intent intent = new Intent(getActivity(), ShareDetailedActivity.class);
							Bundle bundle = new Bundle();
							// Type "0" is passed with the share id when opening the detail screen.
							bundle.putString("type", "0");
							bundle.putString("share_id", shareList.get(position).share_id);
							intent.putExtras(bundle);
							startActivity(intent);
						}else if (selectedShare.complete.equals("0")){	//点击未晒单项
							Logger.logError("\u70b9\u51fb\u672a\u6652\u5355ITEM");
							Intent intent = new Intent(getActivity(), ShareActivity.class);
							Bundle bundle = new Bundle();
							bundle.putString("share_id", selectedShare.share_id);
							intent.putExtras(bundle);
							// Request code 0 links this launch to the reload in onActivityResult.
							startActivityForResult(intent, 0);
						}
					}
				});
			}else if (code.equals("144")){
				// Code 144 only reveals the empty text; other codes change nothing beyond the
				// dismissed progress.
				emptyView.setVisibility(View.VISIBLE);
			}
		}
		
	};
}
