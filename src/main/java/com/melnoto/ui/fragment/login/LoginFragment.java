/*
 * Lets a user sign in with phone and password, or start a third-party sign-in, and closes the host
 * activity once a sign-in succeeds. onCreateView inflates the layout once and calls init, which
 * wires every clickable view to the shared clickListener. It also shows the third-party row only
 * for options whose preference flag is "1". Pressing login calls login, which posts the trimmed
 * inputs together with any locally stored cart as JSON. handleLoginResponse saves the session,
 * user id, nickname and balance into AppPrefs, empties the local cart and finishes with RESULT_OK.
 * onStart instead finishes the activity at once when the stored third-party flag reads "1".
 */
package com.melnoto.ui.fragment.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.lib.android.volley.toolbox.StringParamsRequest;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.melnoto.R;
import com.melnoto.config.Constants;
import com.melnoto.dao.CartDao;
import com.melnoto.model.DetailedInfo;
import com.melnoto.network.RequestManager;
import com.melnoto.types.ProfilePage;
import com.melnoto.ui.activity.MeActivity;
import com.melnoto.ui.activity.ThridActvity;
import com.melnoto.ui.base.BaseTitleFragment;
import com.melnoto.ui.fragment.general.CartJsonBuilder;
import com.melnoto.util.AppPrefs;
import com.melnoto.util.JsonParser;
import com.melnoto.util.Logger;
import com.melnoto.util.NetworkUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LoginFragment extends BaseTitleFragment{
	private View rootView;
	public ImageView returnButton;
	private EditText phoneInput;
	private EditText passwordInput;
	private Button loginButton;
	private Button registButton;
	private TextView forgetPasswordText;
	private RelativeLayout wechatLayout;
	private RelativeLayout qqLayout;
	private RelativeLayout sinaLayout;
	private LinearLayout thirdPartyLayout;
	private IWXAPI wxApi;
	private CartDao cartDb;
	private String phone;
	private String password;
	/**
	 * Request codes that tag the register and forgot-password launches so their results can be
	 * told apart.
	 */
	public final int registRequestCode = 0;
	public final int forgetRequestCode = 1;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// The view is inflated and wired only on the first call, and later calls reuse the cached
		// rootView. So the preference checks below run once per fragment instance.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.login_fragment, container,
					false);		
			// Created before init so the WeChat option already has an API object when tapped;
			// registerApp itself is called only on that tap.
			wxApi = WXAPIFactory.createWXAPI(getActivity(), Constants.APPID);
			init();
			
			String wechatLoginOpen = AppPrefs.getInstance(getActivity()).getWechatLoginOpen();
			String qqLoginOpen = AppPrefs.getInstance(getActivity()).getQqLoginOpen();
			String sinaLoginOpen = AppPrefs.getInstance(getActivity()).getSinaLoginOpen();
			
			// None of these checks hides anything, so the container becomes visible when at least
			// one of the three flags is "1". equals is called on each stored value, so every
			// getter must return non-null.
			if(wechatLoginOpen.equals("1")){
				thirdPartyLayout.setVisibility(View.VISIBLE);
				wechatLayout.setVisibility(View.VISIBLE);
			}
			if(qqLoginOpen.equals("1")){
				thirdPartyLayout.setVisibility(View.VISIBLE);
				qqLayout.setVisibility(View.VISIBLE);
			}
			if(sinaLoginOpen.equals("1")){
				thirdPartyLayout.setVisibility(View.VISIBLE);
				sinaLayout.setVisibility(View.VISIBLE);
			}
			// Created here for the first view, then replaced by a new instance on every login
			// call.
			cartDb = new CartDao(getActivity());
		}
		// A cached view may still be attached to the container from an earlier onCreateView.
		// Detaching it lets it be returned again without the child-already-has-a-parent error.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
		return rootView;

	}
	@Override
	public void onStart() {	
		super.onStart();
		Logger.logError("1");
		// The flag is reset to "0" before finishing, so a later start of this screen does not
		// close it again.
		String thirdLoggedIn = AppPrefs.getInstance(getActivity()).getWxqqLs();
		Logger.logError("登录 "+thirdLoggedIn);
		if(thirdLoggedIn.equals("1")){
			AppPrefs.getInstance(getActivity()).setWxqqLs("0");
			getActivity().finish();
		}
	}
	
	public void init(){
		returnButton = (ImageView) rootView.findViewById(R.id.iv_login_return);
		phoneInput = (EditText) rootView.findViewById(R.id.et_user_name);
		passwordInput = (EditText) rootView.findViewById(R.id.et_user_password);
		loginButton = (Button) rootView.findViewById(R.id.btn_me_login);
		registButton = (Button) rootView.findViewById(R.id.btn_me_regist);
		forgetPasswordText = (TextView) rootView.findViewById(R.id.tv_me_forgetpassword);
		wechatLayout = (RelativeLayout) rootView.findViewById(R.id.rl_login_wechat);
		qqLayout = (RelativeLayout) rootView.findViewById(R.id.rl_login_qq);
		sinaLayout = (RelativeLayout) rootView.findViewById(R.id.rl_login_sina);
		thirdPartyLayout = (LinearLayout) rootView.findViewById(R.id.ll_login_all);
		returnButton.setOnClickListener(clickListener);
		loginButton.setOnClickListener(clickListener);
		registButton.setOnClickListener(clickListener);
		forgetPasswordText.setOnClickListener(clickListener);
		wechatLayout.setOnClickListener(clickListener);
		qqLayout.setOnClickListener(clickListener);
		sinaLayout.setOnClickListener(clickListener);
	}

	public View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Every view wired in init lands here and is dispatched by its id.
			switch (v.getId()) {
			case R.id.iv_login_return:
				getActivity().onBackPressed();
				break;
			case R.id.btn_me_login:
				// Both inputs are trimmed and kept in fields, then handed straight to login.
				password = passwordInput.getText().toString().trim();
				phone = phoneInput.getText().toString().trim();
				login(phone,password);
				break;
			case R.id.btn_me_regist:
				// Register and forgot-password both open MeActivity and are told apart only by the
				// "metype" extra.
				Intent registintent = new Intent(getActivity(), MeActivity.class);
				registintent.putExtra("metype", ProfilePage.REGIST);
				startActivityForResult(registintent, registRequestCode); 
				break;
			case R.id.tv_me_forgetpassword:
				Intent forgetintent = new Intent(getActivity(), MeActivity.class);
				forgetintent.putExtra("metype", ProfilePage.FORGET);
				startActivityForResult(forgetintent, forgetRequestCode); 
				break;
			case R.id.rl_login_wechat:
				// The SendAuth request is sent only when the app is reported installed; otherwise
				// a message is shown and nothing is sent.
				if(NetworkUtil.isWechatInstalled(getActivity())){
					wxApi.registerApp(Constants.APPID);
					SendAuth.Req req = new SendAuth.Req();
					req.scope = "snsapi_userinfo";
					req.state = "wechat_sdk_demo_test";
					wxApi.sendReq(req);
				}else{
					showMsg("请安装微信！");
				}
				
				
				break;
			case R.id.rl_login_qq:
				// This option is handed to ThridActvity, which is started from the host activity
				// rather than this fragment.
				if(NetworkUtil.isQqInstalled(getActivity())){
					Intent qqIntent = new Intent(getActivity(),ThridActvity.class);
					getActivity().startActivity(qqIntent);
				}else{
					showMsg("请安装QQ！");
				}
				
				break;
			case R.id.rl_login_sina:

				if(NetworkUtil.isSinaInstalled(getActivity())){
					
				}
				else{
					showMsg("请安装新浪微博！");
				}
				break;
				
				
			default:
				break;
			}
		}
	};

	public void login(String phone, String password) {

		// Phone and password are stored before the request goes out, so they stay saved even when
		// the login is rejected.
		AppPrefs.getInstance(getActivity()).setRegistPhone(phone);
		AppPrefs.getInstance(getActivity()).setPassword(password);
		Map<String, String> params = new HashMap<String, String>();
		params.put("phone", phone);
		params.put("password", password);
		
		// handleLoginResponse later clears goods through this same field.
		cartDb = new CartDao(getActivity());
		List<DetailedInfo> cartList = cartDb.getAllGoods();
		
		// Locally saved cart items travel with the login as JSON. With none, cart_info is still
		// sent, as an empty string, so the key is always present.
		if(cartList.size()>0){
			String cartInfo = new CartJsonBuilder(getActivity()).toJson(cartList).toString();
			params.put("cart_info", cartInfo);
		}
		else{
			params.put("cart_info", "");
		}
		String loginUrl = "https://www.shop.example/index.php/api/user/login";
		StringParamsRequest request = new StringParamsRequest(
				Request.Method.POST, loginUrl, loginListener, errorListener,params);
		// The retry policy comes from getRetryPolicy in the base class.
		request.setRetryPolicy(getRetryPolicy());
		RequestManager.getInstance().addRequest(request, this);
	}

	/**
	 * Volley delivers the response body here. Failures go to errorListener, which this class
	 * inherits rather than declares.
	 */
	public Response.Listener<String> loginListener = new Response.Listener<String>() {

		@Override
		public void onResponse(String response) {

			handleLoginResponse(response);

		}
	};

	private void handleLoginResponse(String response) {
		Logger.logError("登录: " + JsonParser.getCode(response));

		// Only code "200" counts as success. Any other code shows the server's message and keeps
		// the screen open.
		String code = JsonParser.getCode(response);
		if (code.equals("200")) {	

			String sessionId = JsonParser.getSessionId(response);
			AppPrefs.getInstance(getActivity()).setUserSid(sessionId);
			AppPrefs.getInstance(getActivity()).setThirdLogin("0");
			AppPrefs.getInstance(getActivity()).setUserId(
					JsonParser.getUid(response));
			AppPrefs.getInstance(getActivity()).setUserSid(
					JsonParser.getSessionId(response));
			AppPrefs.getInstance(getActivity()).setUserName(
					JsonParser.getNickName(response));
			AppPrefs.getInstance(getActivity()).setBalance(JsonParser.getMoney(response));
		
			// The local cart was sent with the request, so it is emptied once the server accepts
			// the login.
			cartDb.clearGoods();
			// A mode of 0 means both the state and adjust parts are unspecified. Only then is the
			// keyboard set to stay hidden, leaving any mode the activity already declared
			// untouched.
			if(getActivity().getWindow().getAttributes().softInputMode==0){
				getActivity().getWindow().setSoftInputMode(
						WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
			}		
			
			// RESULT_OK tells the activity that started this one for a result that the login
			// succeeded.
			getActivity().setResult(Activity.RESULT_OK);
			getActivity().finish();
			
		} else {
			showMsg(JsonParser.getMessage(response));
		}

	}



}
