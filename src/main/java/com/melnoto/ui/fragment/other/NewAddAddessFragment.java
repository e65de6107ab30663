/*
 * Lists the user's saved addresses so one can be picked. Tapping a row returns that Address to the
 * hosting activity as its result and finishes it. The add link and the empty-state button both
 * open AddAddressActivity for a result, and a RESULT_OK reply with the matching request code
 * triggers loadAddressList again. The response listener either binds the list or, on code "118",
 * switches to the empty state with the add button.
 */
package com.melnoto.ui.fragment.other;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.lib.android.volley.toolbox.StringParamsRequest;
import com.melnoto.R;
import com.melnoto.network.RequestManager;
import com.melnoto.model.Address;
import com.melnoto.ui.adapter.AddressListAdapter;
import com.melnoto.ui.activity.AddAddressActivity;
import com.melnoto.ui.base.BaseTitleFragment;
import com.melnoto.util.JsonParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NewAddAddessFragment extends BaseTitleFragment {
	
	/**
	 * Request code 0 ties the add screen's result to the check in onActivityResult.
	 */
	private final int requestCode = 0;

	private View rootView;
	
	private ImageView returnButton;
	private TextView addTextView;
	private ListView addressListView;
	private Button emptyAddButton;
	private LinearLayout listContainer;
	
	private List<Address> addressList = new ArrayList<Address>();
	private AddressListAdapter addressAdapter;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.new_add_addess_fragment, container, false);
			
			init();
			// Loaded only on first inflation; afterwards the list refreshes only through
			// onActivityResult.
			loadAddressList();
		}

		// 缓存的rootView需要判断是否已被加载过parent，
		// 如果有parent需要从parent删除要不然会发生这个rootview已经有parent的错误
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
		return rootView;
	}
	
	// 初始化
	public void init() {
		addTextView = (TextView) rootView.findViewById(R.id.tv_newaddess_add);
		emptyAddButton = (Button) rootView.findViewById(R.id.bt_newadd_address);
		returnButton = (ImageView) rootView.findViewById(R.id.iv_newaddess_return);
		addressListView = (ListView) rootView.findViewById(R.id.lv_newaddress_list);
		listContainer = (LinearLayout) rootView.findViewById(R.id.ll_newaddress_list);
		
		addTextView.setOnClickListener(clickListener);
		emptyAddButton.setOnClickListener(clickListener);
		returnButton.setOnClickListener(clickListener);
		addressListView.setOnItemClickListener(itemClickListener);
	}
	
	// 监听
	public View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.iv_newaddess_return:
				getActivity().onBackPressed();
				break;
			// The header link and the empty-state button lead to the same add screen.
			case R.id.tv_newaddess_add:
				openAddAddress();
				break;
				case R.id.bt_newadd_address:
                    openAddAddress();
					break;
			default:
				break;
			}
		}
	};
	
	public void openAddAddress() {
		Intent intent = new Intent(getActivity(), 
				AddAddressActivity.class);
		Bundle bundle = new Bundle();
		// Type "1" is passed to AddAddressActivity in its extras.
		bundle.putString("type", "1");
		intent.putExtras(bundle);
		startActivityForResult(intent, requestCode);
	}
	
	// 监听
	public AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			// The key is "addess" as spelled here, and the receiving activity must read that exact
			// key.
			bundle.putSerializable("addess", addressList.get(position));
			intent.putExtras(bundle);
			// Sets RESULT_OK with the chosen address and finishes the whole hosting activity, not
			// just this fragment.
			getActivity().setResult(getActivity().RESULT_OK, intent);
			getActivity().finish();
			
		}
	};
	
	/**
	 * 拉取地址列表
	 */
	public void loadAddressList(){
		Map<String, String> params = new HashMap<String, String>();
		// sessionId and uid are not declared in this class, so they come from the inherited base
		// fragment; no progress dialog is shown for this load.
		params.put("session_id", sessionId);
		params.put("uid", uid);
		
		StringParamsRequest stringRequest = new StringParamsRequest(
				Request.Method.POST, "https://www.shop.example/index.php/api/user/addressList",
				responseListener, errorListener, params);
		stringRequest.setRetryPolicy(getRetryPolicy());
		RequestManager.getInstance().addRequest(stringRequest, this);
	}
	
	/**
	 * 返回
	 */
	public Response.Listener<String> responseListener = new Response.Listener<String>() {

		@Override
		public void onResponse(String response) {
			String code = JsonParser.getCode(response);
			if (code.equals("200")) {
				addressList = JsonParser.parseAddressList(response);
				
				// A "200" with an empty list changes nothing, so the visibility stays as the
				// layout or a previous response left it.
				if (addressList.size() >= 1) {
					listContainer.setVisibility(View.VISIBLE);
					emptyAddButton.setVisibility(View.GONE);
					// 绑定adapter
					addressAdapter = new AddressListAdapter(addressList, getActivity(), listener);
					addressListView.setAdapter(addressAdapter);
					addressAdapter.notifyDataSetChanged();
				} 
			} else if (code.equals("118")) {
				// Code "118" hides the list container and shows the add button; any other
				// non-"200" code leaves the screen unchanged.
				listContainer.setVisibility(View.GONE);
				emptyAddButton.setVisibility(View.VISIBLE);
			}
		}

	};
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful return from this fragment's own add request reloads; a cancel or
		// another request code leaves the list as is.
		if (requestCode == this.requestCode && resultCode == getActivity().RESULT_OK) {
			// 请求服务器
			loadAddressList();
		}
	}
}
