/*
 * Shows the numbers a user holds for one order in one lottery period as a grid, with the item
 * name, period number, luck number and a count. The "type" argument picks the request. "0" posts
 * the signed-in user's session id, and "1" posts no session. Both send nper_id and order_id and
 * report to the shared responseListener, which parses the period summary and the code list, binds
 * an IndianaGridAdapter and fills the header. The root view is cached, so init and loading happen
 * once per fragment instance.
 */
package com.melnoto.ui.fragment.other;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.lib.android.volley.toolbox.StringParamsRequest;
import com.melnoto.R;
import com.melnoto.config.Constants;
import com.melnoto.network.RequestManager;
import com.melnoto.model.CategoryInfo;
import com.melnoto.model.LotteryItem;
import com.melnoto.ui.adapter.IndianaGridAdapter;
import com.melnoto.ui.base.BaseTitleFragment;
import com.melnoto.util.AppPrefs;
import com.melnoto.util.JsonParser;
import com.melnoto.util.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LndianaNumberFragment extends BaseTitleFragment {

	private View rootView;

	private GridView gridView;

	private ImageView returnButton;

	private TextView nperView;
	private TextView nameView;
	private TextView luckNumberView;
	private TextView involvedView;

	private String type;
	private String nper_id;
	/**
	 * Sent with both requests so the server returns the numbers of this one order within the
	 * period.
	 */
	private String order_id;
	private String involvedCount;
	
	private LotteryItem detailInfo;
	/**
	 * Starts empty so the field is never null before a response; a successful response replaces it
	 * entirely.
	 */
	private List<CategoryInfo> numberList = new ArrayList<CategoryInfo>();
	private IndianaGridAdapter numberAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getArguments();
		if (bundle != null) {
			nper_id = bundle.getString("nper_id");
			type = bundle.getString("type");
			// As in onCreateView, "type" must be present because it is read with equals and never
			// checked for null.
			order_id = bundle.getString("order_id");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Later calls reuse the cached, already filled view and send no new request.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.lndiana_number_fragment, container, false);
			init();
			// 获取自己夺宝详情
			if (type.equals("0")) {
				loadSelfNumbers();
			} 
			// 获取他人夺宝详情
			else if (type.equals("1")) {
				loadOtherNumbers();
			}
		}

		// 缓存的rootView需要判断是否已被加载过parent，
		// 如果有parent需要从parent删除要不然会发生这个rootview已经有parent的错误
		ViewGroup parent = (ViewGroup) rootView.getParent();
		// Detaches the cached view from its old parent, since adding a view that already has a
		// parent throws.
		if (parent != null) {
			parent.removeView(rootView);
		}
		return rootView;
	}

	// 初始化
	public void init() {
		
		returnButton = (ImageView) rootView.findViewById(R.id.iv_lndiana_number_return);
		nameView = (TextView) rootView.findViewById(R.id.tv_lndiana_number_name);
		nperView = (TextView) rootView.findViewById(R.id.tv_lndiana_number_nper);
		luckNumberView = (TextView) rootView.findViewById(R.id.tv_lndiana_number_number);
		involvedView = (TextView) rootView.findViewById(R.id.tv_lndiana_number_involved);
		gridView = (GridView) rootView.findViewById(R.id.gv_lndiana_number);
		
		returnButton.setOnClickListener(backClickListener);
		
	}

	// 监听
	public View.OnClickListener backClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.iv_lndiana_number_return:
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
			
			// Every raw response is logged at error level before any parsing.
			Logger.logError("夺宝号码次数: " + response);
			// A code other than "200" only closes the progress dialog; the grid stays empty and
			// the header keeps its layout text.
			if (JsonParser.getCode(response).equals("200")) {
				
				// 关闭等待框
				dismissProgress();
				// 解析宝贝与订单信息
				detailInfo = JsonParser.parseNperBrief(response);
				numberList = JsonParser.parseCodeList(response);
				numberAdapter = new IndianaGridAdapter(numberList, getActivity(), listener);
				gridView.setAdapter(numberAdapter);
				numberAdapter.notifyDataSetChanged();
				
				// 总共多少人夺宝
				involvedCount = JsonParser.getCodeListNum(response);
				// 宝贝信息
				nameView.setText(detailInfo.name);
				// Status "1" or "2" hides the luck number. Otherwise it is shown only when
				// luck_num is non-empty, and this screen has no draw time view.
				if (detailInfo.status.equals("1") || detailInfo.status.equals("2")) {
					luckNumberView.setVisibility(View.GONE);
				} else {
					if (detailInfo.luck_num.equals("")) {
						luckNumberView.setVisibility(View.GONE);
					} else {
						// For example, luck_num "12" shows Constants.luckNumBase + 12 as text; a
						// non-numeric luck_num makes Integer.valueOf throw.
						luckNumberView.setText(getString(R.string.personal_lndiana_luck_number, 
								(Constants.luckNumBase + Integer.valueOf(detailInfo.luck_num)) + ""));
					}
				}
				// Shows Constants.nperBase plus the numeric nper_id, so nper_id must parse as an
				// int.
				nperView.setText(getString(R.string.newest_no, (Constants.nperBase + Integer.valueOf(detailInfo.nper_id))));
				involvedView.setText(getString(R.string.personal_lndiana_involve, involvedCount));
			} else {
				dismissProgress();
			}
		}

	};

	/**
	 * 加载自己夺宝号码
	 */
	public void loadSelfNumbers(){
		// 展示等待框
		showProgress(getResources().getString(R.string.general_load), false);
		// 获取用户sid
		String sessionId = AppPrefs.getInstance(getActivity())
				.getUserSid();
		Map<String, String> params = new HashMap<String, String>();
		// 添加session_id参数
		params.put("session_id", sessionId);
		// The self request pairs the session id from AppPrefs with the order and period to
		// identify the caller's numbers.
		params.put("order_id", order_id);
		params.put("nper_id", nper_id);
		
		StringParamsRequest stringRequest = new StringParamsRequest(
				Request.Method.POST, "https://www.shop.example/index.php/api/Buy/personViewNumber",
				responseListener, errorListener, params);
		stringRequest.setRetryPolicy(getRetryPolicy());
		RequestManager.getInstance().addRequest(stringRequest, this);
	}
	
	/**
	 * 加载他人夺宝号码
	 */
	public void loadOtherNumbers() {
		// 展示等待框
		showProgress(getResources().getString(R.string.general_load), false);
		
		Map<String, String> params = new HashMap<String, String>();
		// The other-user request carries only the period and order ids, with no user or session
		// parameter.
		params.put("nper_id", nper_id);
		params.put("order_id", order_id);
		
		StringParamsRequest stringRequest = new StringParamsRequest(
				Request.Method.POST, "https://www.shop.example/index.php/api/Buy/otherViewNumber",
				responseListener, errorListener, params);
		stringRequest.setRetryPolicy(getRetryPolicy());
		RequestManager.getInstance().addRequest(stringRequest, this);
	}
}
