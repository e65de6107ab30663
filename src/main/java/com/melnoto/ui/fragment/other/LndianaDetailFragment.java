/*
 * Shows one lottery period (nper) for a user: the item name, period number, participant count,
 * luck number, draw time and a list of orders. The "type" argument read in onCreate picks the
 * request. Type "0" posts the signed-in user's session id and uid, and type "1" posts the uid
 * passed in as "uid". Both requests go through RequestManager and report to the shared
 * responseListener, which parses the period summary, order list and total, fills the header views
 * and binds an IndianaDetailAdapter. The inflated view is cached in rootView, so init and the
 * network load run once per fragment instance.
 */
package com.melnoto.ui.fragment.other;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.lib.android.volley.toolbox.StringParamsRequest;
import com.melnoto.R;
import com.melnoto.config.Constants;
import com.melnoto.network.RequestManager;
import com.melnoto.model.LotteryItem;
import com.melnoto.model.OrderItem;
import com.melnoto.ui.adapter.IndianaDetailAdapter;
import com.melnoto.ui.base.BaseTitleFragment;
import com.melnoto.util.AppPrefs;
import com.melnoto.util.JsonParser;
import com.melnoto.util.TimeFormatter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LndianaDetailFragment extends BaseTitleFragment {

	private View rootView;

	private ListView listView;

	private ImageView returnButton;

	private TextView nperView;
	private TextView nameView;
	private TextView luckNumberView;
	private TextView openTimeView;
	private TextView involvedView;

	/**
	 * "0" loads the signed-in user's detail and "1" loads another user's; any other value sends no
	 * request and the views keep their layout defaults.
	 */
	private String type;
	private String nper_id;
	/**
	 * Taken as-is from the response's total and only formatted into involvedView.
	 */
	private String involvedCount;
	private String otherUid;
	
	private LotteryItem detailInfo;
	private List<OrderItem> itemList;
	private IndianaDetailAdapter itemAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without arguments these fields stay null, but onCreateView calls type.equals, so callers
		// must always supply "type".
		Bundle bundle = getArguments();
		if (bundle != null) {
			nper_id = bundle.getString("nper_id");
			type = bundle.getString("type");
			otherUid = bundle.getString("uid");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Only the first call inflates and loads; later calls, such as returning from the back
		// stack, reuse the filled view without a new request.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.lndiana_detail_fragment, container, false);
			init();
			// 获取自己夺宝详情
			if (type.equals("0")) {
				loadSelfDetail();
			} 
			// 获取他人夺宝详情
			else if (type.equals("1")) {
				loadOtherDetail();
			}
		}

		// 缓存的rootView需要判断是否已被加载过parent，
		// 如果有parent需要从parent删除要不然会发生这个rootview已经有parent的错误
		ViewGroup parent = (ViewGroup) rootView.getParent();
		// A view can have only one parent, so the cached view is detached first; otherwise the
		// container would throw when adding it again.
		if (parent != null) {
			parent.removeView(rootView);
		}
		return rootView;
	}

	// 初始化
	public void init() {
		
		returnButton = (ImageView) rootView.findViewById(R.id.iv_lndiana_detail_return);
		luckNumberView = (TextView) rootView.findViewById(R.id.tv_lndiana_detail_number);
		openTimeView = (TextView) rootView.findViewById(R.id.tv_lndiana_detail_time);
		nperView = (TextView) rootView.findViewById(R.id.tv_lndiana_detail_nper);
		nameView = (TextView) rootView.findViewById(R.id.tv_lndiana_detail_name);
		involvedView = (TextView) rootView.findViewById(R.id.tv_lndiana_involved);
		listView = (ListView) rootView.findViewById(R.id.lv_lndiana_detail);
		
		// init must run before the load because the response listener writes straight into these
		// view fields.
		returnButton.setOnClickListener(backClickListener);
		
	}

	// 监听
	public View.OnClickListener backClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.iv_lndiana_detail_return:
				getActivity().onBackPressed();
				break;

			default:
				break;
			}
		}
	};

	/**
	 * 返回
	 */
	public Response.Listener<String> responseListener = new Response.Listener<String>() {

		@Override
		public void onResponse(String response) {
			
			// Any code other than "200" only dismisses the progress dialog, leaving the list empty
			// and the header at its layout defaults.
			if (JsonParser.getCode(response).equals("200")) {
				
				// 关闭等待框
				dismissProgress();
				// 解析宝贝与订单信息
				detailInfo = JsonParser.parseNperBrief(response);
				itemList = JsonParser.parseOrderList(response);
				involvedCount = JsonParser.getTotalNum(response);
				
				// A new adapter is built for each successful response, replacing any earlier one
				// on the ListView.
				itemAdapter = new IndianaDetailAdapter(itemList,getActivity(), listener, type, nper_id);
				listView.setAdapter(itemAdapter);
				itemAdapter.notifyDataSetChanged();
				// 宝贝信息
				nameView.setText(detailInfo.name);
				// Status "1" or "2" hides both the draw time and the luck number; for any other
				// status each is shown only when its field is non-empty.
				if (detailInfo.status.equals("1") || detailInfo.status.equals("2")) {
					openTimeView.setVisibility(View.GONE);
					luckNumberView.setVisibility(View.GONE);
				} else {
					TimeFormatter timeFormatter = new TimeFormatter();
					if (detailInfo.luck_num.equals("")) {
						luckNumberView.setVisibility(View.GONE);
					} else {
						// For example, luck_num "7" displays Constants.luckNumBase + 7 turned into
						// a string; luck_num must parse as an int or Integer.valueOf throws.
						luckNumberView.setText(getString(R.string.personal_lndiana_luck_number, 
								(Constants.luckNumBase + Integer.valueOf(detailInfo.luck_num)) + ""));
					}
					if (detailInfo.open_time.equals("")) {
						openTimeView.setVisibility(View.GONE);
					} else {
						// open_time must parse as a long; TimeFormatter.formatTime turns it into
						// the text placed in commodity_win_time.
						openTimeView.setText(getString(R.string.commodity_win_time,
								timeFormatter.formatTime(Long.valueOf(detailInfo.open_time))));
					}
				}
				// The period label is Constants.nperBase plus the numeric nper_id, so nper_id must
				// also parse as an int.
				nperView.setText(getString(R.string.newest_no, (Constants.nperBase + Integer.valueOf(detailInfo.nper_id))));
				involvedView.setText(getString(R.string.personal_lndiana_involve, involvedCount));
			} else {
				dismissProgress();
			}
		}

	};

	/**
	 * 加载自己夺宝详情
	 */
	public void loadSelfDetail(){
		// 展示等待框
		showProgress(getResources().getString(R.string.general_load), false);
		// 获取用户sid
		String sessionId = AppPrefs.getInstance(getActivity())
				.getUserSid();
		// Session id and uid both come from AppPrefs and identify the signed-in user for the
		// self-detail endpoint.
		String uid = AppPrefs.getInstance(getActivity())
				.getUserId();
		Map<String, String> params = new HashMap<String, String>();
		// 添加session_id参数
		params.put("session_id", sessionId);
		params.put("uid", uid);
		params.put("nper_id", nper_id);
		
		StringParamsRequest stringRequest = new StringParamsRequest(
				Request.Method.POST, "https://www.shop.example/index.php/api/Buy/personIndianaDetails",
				responseListener, errorListener, params);
		// The retry policy comes from the base class, and the fragment is handed to RequestManager
		// along with the request.
		stringRequest.setRetryPolicy(getRetryPolicy());
		RequestManager.getInstance().addRequest(stringRequest, this);
	}
	
	/**
	 * 加载他人夺宝详情
	 */
	public void loadOtherDetail() {
		// 展示等待框
		showProgress(getResources().getString(R.string.general_load), false);
		
		Map<String, String> params = new HashMap<String, String>();
		// The other-user request sends only the uid from the arguments and the period, with no
		// session id.
		params.put("uid", otherUid);
		params.put("nper_id", nper_id);
		
		StringParamsRequest stringRequest = new StringParamsRequest(
				Request.Method.POST, "https://www.shop.example/index.php/api/Buy/otherIndianaDetails",
				responseListener, errorListener, params);
		stringRequest.setRetryPolicy(getRetryPolicy());
		RequestManager.getInstance().addRequest(stringRequest, this);
	}
}
