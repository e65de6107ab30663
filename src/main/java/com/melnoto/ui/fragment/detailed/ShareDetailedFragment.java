/*
 * Shows the details of one shared order post. onCreate reads "type" and "share_id" from the
 * arguments, and onCreateView inflates the layout once, binds the views and posts to one of two
 * endpoints chosen by type. Both requests report to shareDetailListener, which parses the JSON,
 * fills every text view, builds the image adapter and stores shareDetail. clickListener handles
 * the return icon, user row and commodity row, and the last two do nothing until shareDetail has
 * been set by a successful response.
 */
package com.melnoto.ui.fragment.detailed;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.lib.android.volley.toolbox.StringParamsRequest;
import com.melnoto.R;
import com.melnoto.network.RequestManager;
import com.melnoto.config.Constants;
import com.melnoto.model.ImageInfo;
import com.melnoto.model.ShareDetail;
import com.melnoto.ui.adapter.ShareImageAdapter;
import com.melnoto.ui.activity.CommodityDetailActivity;
import com.melnoto.ui.activity.PersonalCenterActivity;
import com.melnoto.ui.base.BaseTitleFragment;
import com.melnoto.util.MyListView;
import com.melnoto.util.AppPrefs;
import com.melnoto.util.TimeFormatter;
import com.melnoto.util.JsonParser;
import com.melnoto.util.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShareDetailedFragment extends BaseTitleFragment {
	
	/**
	 * Null until a response with code "200" is parsed; clickListener checks it before opening
	 * another screen.
	 */
	private ShareDetail shareDetail;
	/**
	 * Replaced with a newly parsed list on each successful response rather than appended to.
	 */
	private List<ImageInfo> picList = new ArrayList<>();
	
	/**
	 * "1" loads another user's post, "0" loads the current user's own post with their session id,
	 * and any other value (or no arguments) sends no request.
	 */
	private String type;
	private String share_id;
	
	private View rootView;
	private MyListView imageList;
	private TextView titleView;
	private TextView timeView;
	private TextView userNameView;
	private TextView commodityView;
	private TextView periodNoView;
	private TextView periodView;
	private TextView luckyNumberView;
	private TextView announceView;
	private TextView commentView;
	
	private ShareImageAdapter imageAdapter;
	
	//返回图标，用户名,商品,查看商品详情
	private ImageView returnIcon;
	private RelativeLayout userLayout;
	private LinearLayout commodityLayout;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Bundle bundle = getArguments();
		if(bundle != null) {
			type = bundle.getString("type");
			share_id = bundle.getString("share_id");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		// The root view is cached, so inflation, view binding and the network load happen only the
		// first time; later calls, such as returning from the back stack, reuse the filled view
		// without fetching again.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.share_detail_fragment, container, false);
			
			init();
			
			if(type.equals("1")) {
				//查看别人晒单
				loadOtherShareDetail();
			} else if(type.equals("0")) {
				//查看自己晒单
				String sessionId = AppPrefs.getInstance(getActivity()).getUserSid();
				loadShareDetail(sessionId);
			}
		}
		
		// The cached view may still be attached to its previous container, and returning a view
		// that already has a parent would make the framework throw when it adds it again.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
		
		return rootView;
	}
	
	/**
	 * Must run after rootView is inflated; the return icon, user row and commodity row all share
	 * clickListener, which tells them apart by view id.
	 */
	public void init() {
		imageList=(MyListView) rootView.findViewById(R.id.mgv_share_img);
		titleView=(TextView) rootView.findViewById(R.id.tv_share_title);
		userNameView=(TextView) rootView.findViewById(R.id.tv_share_user_name);
		commodityView=(TextView) rootView.findViewById(R.id.tv_share_commodity);
		periodNoView=(TextView) rootView.findViewById(R.id.tv_share_period_no);
		periodView=(TextView) rootView.findViewById(R.id.tv_share_period);
		timeView=(TextView) rootView.findViewById(R.id.tv_share_time);
		luckyNumberView=(TextView) rootView.findViewById(R.id.tv_share_lucky_number);
		announceView=(TextView) rootView.findViewById(R.id.tv_share_annouce);
		commentView=(TextView) rootView.findViewById(R.id.tv_share_comment);
		
		
		//返回图标，用户名,商品,查看商品详情
		returnIcon=(ImageView) rootView.findViewById(R.id.iv_sun_detail_return);
		userLayout=(RelativeLayout) rootView.findViewById(R.id.rl_share_user_name);
		commodityLayout=(LinearLayout) rootView.findViewById(R.id.ll_share_deta_com);
		
		returnIcon.setOnClickListener(clickListener);
		userLayout.setOnClickListener(clickListener);
		commodityLayout.setOnClickListener(clickListener);
	}
	
	/**
	 * Posts share_id together with the caller's session id. Success goes to shareDetailListener
	 * and failure to the base class's errorListener, and the request is registered with
	 * RequestManager under this fragment.
	 */
	public void loadShareDetail(String sessionId) {		
		Map<String, String> params = new HashMap<String, String>();
		
		params.put("share_id", share_id);
		params.put("session_id",sessionId);
		
		StringParamsRequest request = new StringParamsRequest(Request.Method.POST,"https://www.mall.example/index.php/api/Buy/personalShareDetail", shareDetailListener,errorListener, params);
		request.setRetryPolicy(getRetryPolicy());
		RequestManager.getInstance().addRequest(request, this);
	}
	
	/**
	 * Same request as loadShareDetail but sends only share_id, with no session id.
	 */
	public void loadOtherShareDetail() {		
		Map<String, String> params = new HashMap<String, String>();
		
		params.put("share_id", share_id);
		
		StringParamsRequest request = new StringParamsRequest(Request.Method.POST,"https://www.mall.example/index.php/api/Buy/otherShareDetail", shareDetailListener,errorListener, params);
		request.setRetryPolicy(getRetryPolicy());
		RequestManager.getInstance().addRequest(request, this);
	}
	
	public Response.Listener<String> shareDetailListener = new Response.Listener<String>() {
		
		@Override
		public void onResponse(String response) {
			Logger.logError("晒单详情："+response);
			String code = JsonParser.getCode(response);
			
			// Only code "200" fills the screen; any other code shows the server's message and
			// leaves the views and shareDetail as they were.
			if (code.equals("200")) {
				shareDetail=JsonParser.parseShareInfo(response);
							
				userNameView.setText(shareDetail.username);
				picList = JsonParser.parseImageUrlList(shareDetail.pic_list);
					
				imageAdapter = new ShareImageAdapter(picList, getActivity(),listener);					
				imageList.setAdapter(imageAdapter);
				imageAdapter.notifyDataSetChanged();
				
				String commStr = getActivity().getString(R.string.sunsharing_commodity, shareDetail.goods_name);
				SpannableString commSpan = new SpannableString(commStr);			
				// Blue runs from index 5 to the end of the formatted commodity text, so the first
				// five characters keep the default colour; the text is assumed to be at least five
				// characters long.
				commSpan.setSpan(new ForegroundColorSpan(Color.BLUE), 5, commSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				commodityView.setText(commSpan);
				
				TimeFormatter formatter = new TimeFormatter();
				// create_time arrives as a string and is parsed to a long before formatting; a
				// non-numeric value throws NumberFormatException.
				timeView.setText(formatter.formatTime(Long.valueOf(shareDetail.create_time)));
				
				String periodStr = getActivity().getString(R.string.sunsharing_period, shareDetail.join_num);
				SpannableString periodSpan = new SpannableString(periodStr);
				// The accent colour covers index 5 up to two characters before the end, so both
				// the first five and the last two characters of the period text stay uncoloured.
				periodSpan.setSpan(
						new ForegroundColorSpan(getResources().getColor(R.color.colorAccent)),
						5, periodSpan.length()-2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);						
				periodView.setText(periodSpan);
				
				titleView.setText(shareDetail.title);
					
				// The displayed period number is the offset Constants.nperBase plus nper_id.
				// For example, a base of 100000 and nper_id "5" show 100005. A non-numeric nper_id
				// throws.
				periodNoView.setText(getActivity().getString(R.string.sunsharing_period_no, (Constants.nperBase + Integer.valueOf(shareDetail.nper_id))));
				
				// The lucky number is shown as Constants.luckNumBase plus luck_num, in the same way as
				// the period number.
				String numStr = getActivity().getString(R.string.sunsharing_lucky_number, (Constants.luckNumBase + Integer.valueOf(shareDetail.luck_num)));
				SpannableString numSpan = new SpannableString(numStr);
				// Coloured like the commodity text: from index 5 to the end, in the accent colour.
				numSpan.setSpan(
						new ForegroundColorSpan(getResources().getColor(R.color.colorAccent)),
						5, numSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);						
				luckyNumberView.setText(numSpan);
				
				// open_time is parsed and formatted in the same way as create_time, reusing the
				// same formatter.
				announceView.setText(getString(R.string.sunsharing_announce, formatter.formatTime(Long.valueOf(shareDetail.open_time))));
				commentView.setText(shareDetail.content);
			} else {
				showMsg(JsonParser.getMessage(response));
			}
		}
	};
	
	public View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {

			int id = view.getId();
			switch (id) {
			case R.id.iv_sun_detail_return:
				//点击返回键，结束本fragment
				getActivity().onBackPressed();
				break;
			case R.id.rl_share_user_name:
				//点击用户名，进入用户个人中心
				// shareDetail is only set after a successful response; before then the tap does
				// nothing.
				if (shareDetail == null) {
					break;
				}
				AppPrefs.getInstance(getActivity()).setPersonalOrOther("other");
				// The "other" flag and the uid are stored before PersonalCenterActivity
				// starts, so it can read them.
				AppPrefs.getInstance(getActivity()).setOtherUserId(shareDetail.uid);
				Intent intent = new Intent(getActivity(),PersonalCenterActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("name", shareDetail.username);
				bundle.putString("uid", shareDetail.uid);
				bundle.putString("user_img", shareDetail.user_face);
				intent.putExtras(bundle);
				startActivity(intent);
				break;
			case R.id.ll_share_deta_com:
				//点击商品名称，进入商品详情
				if (shareDetail == null) {
					break;
				}
				// The extra sent as "commodity_id" is the raw nper_id, not the offset number shown
				// in periodNoView.
				Intent commodityIntent = new Intent(getActivity(),CommodityDetailActivity.class);
				Bundle commoditybundle = new Bundle();
				commoditybundle.putString("commodity_id", shareDetail.nper_id);
				commodityIntent.putExtras(commoditybundle);
				startActivity(commodityIntent);
				break;

			default:
				break;
			}

		}
	};
}
