/*
 * Shows the current user's distribution center. On first creation it reads uid and session id from
 * AppPrefs and posts them to the spread endpoint. dataListener then fills the name, balance,
 * extension id and avatar, and shows the promote and register sections when their flags are "1".
 * clickListener turns the buttons and rows into navigation to other activities or into share and
 * QR code popups.
 */
package com.melnoto.ui.fragment.dis;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.toolbox.ImageLoader;
import com.lib.android.volley.toolbox.StringParamsRequest;
import com.melnoto.R;
import com.melnoto.network.RequestManager;
import com.melnoto.types.RecordAction;
import com.melnoto.types.ViewType;
import com.melnoto.model.PairInfo;
import com.melnoto.model.WinnerInfo;
import com.melnoto.ui.activity.PersonalAllActivity;
import com.melnoto.ui.activity.PersonalConverActivity;
import com.melnoto.ui.activity.PersonalCoreActivity;
import com.melnoto.ui.base.BaseTitleFragment;
import com.melnoto.util.MaskedImage;
import com.melnoto.util.SharePopup;
import com.melnoto.util.AppPrefs;
import com.melnoto.util.QrCodePopupWindow;
import com.melnoto.util.ShareTracker;
import com.melnoto.util.JsonParser;
import com.melnoto.util.Logger;

import java.util.HashMap;
import java.util.Map;

public class PersonalCenterFragment extends BaseTitleFragment {
	
	private View rootView;
	
	//提现收益，转入红包
	private Button withdrawButton;
	private Button convertButton;
	
	private TextView nameView;	
	private TextView balanceView;
	
	//用户头像
	private MaskedImage headImage;
	
	//二维码，推广链接和充值
	private RelativeLayout qrCodeLayout;//二维码
	private RelativeLayout linkLayout;//推广链接
	private RelativeLayout modelLayout;//充值返利模型
	private RelativeLayout registLayout;//注册和充值返利
	private RelativeLayout detailedLayout;//充值返利详情
	private RelativeLayout friendsLayout;//邀请好友
	
	private TextView extensionIdView;
	
	//返回按钮
	private ImageView returnIcon;
	
	/**
	 * Shown only when the response's register flag is "1"; it is never hidden again here, so its
	 * starting visibility comes from the layout.
	 */
	private LinearLayout registerLayout;
	
	/**
	 * Shown only when the response's promote flag is "1", in the same one-way manner as
	 * registerLayout.
	 */
	private LinearLayout promoteLayout;
	
	private String sessionId;
	private String uid;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.personal_center_fragment, container, false);
			init();
			
			// Both values are read only when the view is first created and are kept in fields for
			// the request.
			uid = AppPrefs.getInstance(getActivity()).getUserId();
			sessionId = AppPrefs.getInstance(getActivity()).getUserSid();
			
			loadCenterInfo(uid,sessionId);
		}
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
		
		return rootView;
	}
		
	public void init(){

		extensionIdView=(TextView) rootView.findViewById(R.id.tv_personal_extension_id);
		nameView=(TextView) rootView.findViewById(R.id.tv_personal_name);	
		balanceView=(TextView) rootView.findViewById(R.id.tv_personal_balance);
		
		returnIcon=(ImageView) rootView.findViewById(R.id.iv_center_return);//返回按钮
		headImage=(MaskedImage) rootView.findViewById(R.id.iv_personal_head);//用户头像
		convertButton=(Button) rootView.findViewById(R.id.btn_personal_conver);//转入红包
		withdrawButton=(Button) rootView.findViewById(R.id.btn_personal_withdrawals);//提现收益
		qrCodeLayout=(RelativeLayout) rootView.findViewById(R.id.rl_personal_fx_qrcode);//二维码
		linkLayout=(RelativeLayout) rootView.findViewById(R.id.rl_personal_fx_link);//推广链接
		modelLayout=(RelativeLayout) rootView.findViewById(R.id.rl_ex_model);//充值返利
		registLayout=(RelativeLayout) rootView.findViewById(R.id.rl_ex_regist);//注册和充值返利
		detailedLayout=(RelativeLayout) rootView.findViewById(R.id.rl_ex_detailed);//充值返利详情
		friendsLayout=(RelativeLayout) rootView.findViewById(R.id.rl_ex_friends);//邀请	
		registerLayout=(LinearLayout) rootView.findViewById(R.id.ll_core_register);
		promoteLayout=(LinearLayout) rootView.findViewById(R.id.ll_core_promote);
		
		returnIcon.setOnClickListener(clickListener);
		qrCodeLayout.setOnClickListener(clickListener);
		linkLayout.setOnClickListener(clickListener);
		modelLayout.setOnClickListener(clickListener);
		registLayout.setOnClickListener(clickListener);
		detailedLayout.setOnClickListener(clickListener);
		friendsLayout.setOnClickListener(clickListener);	
		convertButton.setOnClickListener(clickListener);
		withdrawButton.setOnClickListener(clickListener);
	}
	
	/**
	 * Method value 1 is Volley's POST. The response goes to dataListener and failures to the base
	 * class's errorListener.
	 */
	public void loadCenterInfo(String uid, String sessionId) {
		
		Logger.logError("传值："+uid+"   "+sessionId);
		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", uid);
		params.put("session_id", sessionId);
		
		StringParamsRequest request = new StringParamsRequest(1,"https://www.mall.example/index.php/api/spread/index", dataListener,
				errorListener, params);
		request.setRetryPolicy(getRetryPolicy());
		RequestManager.getInstance().addRequest(request, this);
	}
	
	public Response.Listener<String> dataListener = new Response.Listener<String>() {
		
		@Override
		public void onResponse(String response) {
			Logger.logError("分销中心信息："+response);
			String code =  JsonParser.getCode(response);
			
			// A code other than "200" is ignored: no message is shown and the views keep their
			// layout defaults.
			if(code.equals("200")) {
				WinnerInfo userInfo = JsonParser.parseUserInfo(response);
				PairInfo promoteInfo = JsonParser.parsePromoteInfo(response);
					
				// The WinnerInfo fields are reused for this response: nick_name holds the name, money
				// the balance, id the extension id and user_pic the avatar URL.
				nameView.setText(userInfo.nick_name);
				balanceView.setText(getString(R.string.core_balance, userInfo.money));
				extensionIdView.setText(getActivity().getString(R.string.core_extension_id,userInfo.id));
				
				String headUrl = userInfo.user_pic;
				
				// An empty URL shows the shiwan drawable straight away; otherwise Volley's
				// ImageLoader shows the same drawable while loading and on error.
				if(!headUrl.equals("")) {

					ImageLoader.ImageListener listener = ImageLoader.getImageListener(headImage,
				            R.drawable.shiwan, R.drawable.shiwan);
				
					RequestManager.getInstance().getImageLoader().get(headUrl, listener);
				} else {
					headImage.setImageResource(R.drawable.shiwan);
				}
				
				
				// The pair's key carries the promote flag and its value carries the register flag.
				String promoteFlag = promoteInfo.key;
				String registerFlag = promoteInfo.value;
				
				if(promoteFlag.equals("1")) {
					promoteLayout.setVisibility(View.VISIBLE);
				} 
				
				if(registerFlag.equals("1")) {
					registerLayout.setVisibility(View.VISIBLE);
				}
			}
		}
	};
	
	public View.OnClickListener clickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View view) {
			int id = view.getId();
			switch (id) {
			//点击提现收益，跳转到交易的所有页面
			case R.id.btn_personal_withdrawals:
				Intent withdrawIntent = new Intent(getActivity(),PersonalAllActivity.class);
				withdrawIntent.putExtra("or", RecordAction.EXPERSSIVE);
				startActivity(withdrawIntent);
				break;
				
			//点击转入红包，跳转到转入红包页面
			case R.id.btn_personal_conver:
				Intent intent = new Intent(getActivity(),PersonalConverActivity.class);
				startActivity(intent);
				break;
				
				//点击推广链接，显示分享弹框
			case R.id.rl_personal_fx_link:
				// Both popups are anchored at the centre of ll_personal_all, which is looked up in
				// the host activity rather than in rootView.
				ShareTracker.track("");
				SharePopup sharePopup=new SharePopup(getActivity(),"","www.baidu.com","");
				sharePopup.showAtLocation((View) getActivity().findViewById(R.id.ll_personal_all),Gravity.CENTER, 0, 0);
				break;
			
			//点击二维码，显示二维码弹框
			case R.id.rl_personal_fx_qrcode:
				QrCodePopupWindow qrWindow = new QrCodePopupWindow(getActivity(),"www.baidu.com");
				qrWindow.showAtLocation(
						(View) getActivity().findViewById(R.id.ll_personal_all),
						Gravity.CENTER, 0, 0);
				break;
			
			//点击返回按钮，结束本Fragment
			case R.id.iv_center_return:
				getActivity().onBackPressed();
				break;
			//点击充值返利，进入充值返利详情界面
			case R.id.rl_ex_detailed:
				Intent detailedIntent=new Intent(getActivity(),PersonalCoreActivity.class);
				detailedIntent.putExtra("extension", com.melnoto.types.ViewType.DETAILED);
				startActivity(detailedIntent);
				break;
			//点击充值，进入充值返利界面
			case R.id.rl_ex_model:
				Intent modelIntent=new Intent(getActivity(),PersonalCoreActivity.class);
				modelIntent.putExtra("extension", com.melnoto.types.ViewType.MODEL);
				startActivity(modelIntent);
				break;
			//点击，进入注册和充值返利界面
			case R.id.rl_ex_regist:
				Intent registIntent=new Intent(getActivity(),PersonalCoreActivity.class);
				registIntent.putExtra("extension", com.melnoto.types.ViewType.REGIST);
				startActivity(registIntent);
				break;

			case R.id.rl_ex_friends:
				Intent friendsIntent=new Intent(getActivity(),PersonalCoreActivity.class);
				friendsIntent.putExtra("extension", com.melnoto.types.ViewType.FRIENDS);
				startActivity(friendsIntent);
				break;
			}
		}
	};
}
