/*
 * Links a user who signed in through a third-party account to the shop. The user can bind that
 * identity to an existing account by phone and password, or log in directly with the third-party
 * identity alone. Both requests send the third-party type, unionid, avatar and nickname, plus any
 * goods in the local cart database as JSON. On a 200 reply the matching listener saves session,
 * user and third-party fields to AppPrefs, clears the local cart and closes the login screens. The
 * third-party UserInfo must arrive in the arguments under "third" before either request runs, and
 * the request method creates the cartHelper that its response handler later clears.
 */
package com.melnoto.ui.fragment.login;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.lib.android.volley.toolbox.StringParamsRequest;
import com.melnoto.ActivityStack;
import com.melnoto.R;
import com.melnoto.network.RequestManager;
import com.melnoto.model.DetailedInfo;
import com.melnoto.model.UserInfo;
import com.melnoto.dao.CartDao;
import com.melnoto.ui.activity.LoginActivity;
import com.melnoto.ui.base.BaseTitleFragment;
import com.melnoto.ui.fragment.general.CartJsonBuilder;
import com.melnoto.util.AppPrefs;
import com.melnoto.util.JsonParser;
import com.melnoto.util.Logger;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 第三方登陆已有账户登录
 */
public class BinDingLoginFragment extends BaseTitleFragment {
	private ImageView returnButton;
	private Button loginButton;
	private TextView directLoginView;
	private EditText nameInput, passwordInput;
	private View rootView;
	/**
	 * Third-party identity read from the "third" argument; both request methods and both response
	 * handlers dereference it, so the fragment needs that argument before any click.
	 */
	private UserInfo thirdPartyUser;
	/**
	 * Assigned in bindAccount or loginDirectly and used again by the matching response handler to
	 * clear the cart, so a response is only handled after its request method has set it.
	 */
	private CartDao cartHelper;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getArguments();
		if (bundle != null) {
			thirdPartyUser = (UserInfo) bundle.getSerializable("third");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is kept across onCreateView calls so init() runs once; the parent
		// check below detaches it from its old container, because a view that still has a parent
		// cannot be returned for a new one.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.bingding_fragment, container,
					false);
			init();
		}

		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}

		return rootView;
	}

	public void init() {
		returnButton = (ImageView) rootView
				.findViewById(R.id.iv_thirdlogin_return);

		loginButton = (Button) rootView.findViewById(R.id.btn_third_login);
		directLoginView = (TextView) rootView
				.findViewById(R.id.tv_direct_login);

		passwordInput = (EditText) rootView.findViewById(R.id.et_third_password);
		nameInput = (EditText) rootView.findViewById(R.id.et_third_name);

		returnButton.setOnClickListener(clickListener);
		loginButton.setOnClickListener(clickListener);
		directLoginView.setOnClickListener(clickListener);
	}

	public View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// Routes clicks from the three views wired in init(): back arrow, bind-and-login
			// button and the direct-login text.
			switch (view.getId()) {
			case R.id.iv_thirdlogin_return:
				getActivity().onBackPressed();
				break;
			case R.id.btn_third_login:
				// 登陆
				String phone = nameInput.getText().toString().trim();
				String pwd = passwordInput.getText().toString().trim();
				bindAccount(phone, pwd);
				break;
			case R.id.tv_direct_login:
				// 直接登陆
				loginDirectly();
				break;
			}
		}
	};

	/**
	 * 绑定已有账户并登陆请求
	 */
	public void bindAccount(String phone, String pwd) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("type", thirdPartyUser.getType());
		params.put("unionid", thirdPartyUser.getUnionid());

		// The local cart is read on every request; if it holds goods they are serialized by
		// CartJsonBuilder into cart_info so they travel with the login, otherwise cart_info is
		// sent as an empty string.
		cartHelper = new CartDao(getActivity()); // 获取本地购物车数据库中是否有数据
		List<DetailedInfo> infos = cartHelper.getAllGoods();
		if (infos.size() > 0) {
			CartJsonBuilder builder = new CartJsonBuilder(getActivity());
			params.put("cart_info", builder.toJson(infos).toString());
		} else {
			params.put("cart_info", "");
		}

		params.put("pic_url", thirdPartyUser.getHeadUrl());
		params.put("nick_name", thirdPartyUser.NickName);
		params.put("phone", phone);
		params.put("password", pwd);
		// The reply goes to bindResponseListener, and failures to errorListener from the base
		// fragment; the request is registered with RequestManager together with this fragment.
		StringParamsRequest request = new StringParamsRequest(Request.Method.POST,
				"https://www.shop.example/index.php/api/user/bindingLogin", bindResponseListener, errorListener, params);
		request.setRetryPolicy(getRetryPolicy());
		RequestManager.getInstance().addRequest(request, this);
	}

	/**
	 * 直接登陆请求
	 */
	public void loginDirectly() {
		// The progress dialog opened here is closed at the start of handleDirectLoginResponse,
		// whichever code the reply carries.
		showProgress(getResources().getString(R.string.general_load), false);
		Map<String, String> params = new HashMap<String, String>();
		params.put("type", thirdPartyUser.getType());
		params.put("unionid", thirdPartyUser.getUnionid());

		cartHelper = new CartDao(getActivity()); // 获取本地购物车数据库中是否有数据
		List<DetailedInfo> infos = cartHelper.getAllGoods();

		if (infos.size() > 0) {
			CartJsonBuilder builder = new CartJsonBuilder(getActivity());
			params.put("cart_info", builder.toJson(infos).toString());
		} else {
			params.put("cart_info", "");
		}
		// Unlike the bind request, direct login sends origin "Android" and no phone or password,
		// only the third-party identity and cart.
		params.put("origin", "Android");

		params.put("pic_url", thirdPartyUser.getHeadUrl());
		params.put("nick_name", thirdPartyUser.NickName);

		StringParamsRequest request = new StringParamsRequest(Request.Method.POST,
				"https://www.shop.example/index.php/api/user/directLogin", directLoginResponseListener,
				errorListener, params);
		request.setRetryPolicy(getRetryPolicy());
		RequestManager.getInstance().addRequest(request, this);
	}

	/**
	 * 绑定请求回调
	 */
	public Response.Listener<String> bindResponseListener = new Response.Listener<String>() {
		@Override
		public void onResponse(String response) {
			handleBindResponse(response);
		}

		public void handleBindResponse(String response) {
			// Only the code "200" counts as success; the user fields below are read from the top
			// level of the reply.
			if (JsonParser.getCode(response).equals("200")) {

				String sid = JsonParser.getSessionId(response);
				AppPrefs.getInstance(getActivity()).setUserSid(sid);
				AppPrefs.getInstance(getActivity()).setUserId(
						JsonParser.getUid(response));

				AppPrefs.getInstance(getActivity()).setUserSid(
						JsonParser.getSessionId(response));
				AppPrefs.getInstance(getActivity()).setUserName(
						JsonParser.getNickName(response));
				AppPrefs.getInstance(getActivity()).setBalance(
						JsonParser.getMoney(response));

				// Records that the session came from a third-party login, with its unionid and
				// type, next to the normal user fields.
				AppPrefs.getInstance(getActivity()).setThirdLogin("1");
				AppPrefs.getInstance(getActivity()).setUnionid(
						thirdPartyUser.Unionid);
				AppPrefs.getInstance(getActivity()).setLoginTypeString(
						thirdPartyUser.type);
				// 登录成功后更新本地购物车
				cartHelper.clearGoods();

				AppPrefs.getInstance(getActivity()).setUserPic(
						JsonParser.getUserPic(response));

				// 登录成功后结束登陆页
				ActivityStack.getInstance().finishActivityOfClass(LoginActivity.class);
				getActivity().finish();
			} else {
				// A failed bind is only logged; the user sees no message on this path.
				Logger.logError(JsonParser.getMessage(response));
			}
		}

	};

	/**
	 * 直接登陆回调
	 */
	public Response.Listener<String> directLoginResponseListener = new Response.Listener<String>() {
		@Override
		public void onResponse(String response) {
			handleDirectLoginResponse(response);
		}

		public void handleDirectLoginResponse(String response) {
			// Dismissing first closes the dialog from loginDirectly on both success and failure.
			dismissProgress();
			if (JsonParser.getCode(response).equals("200")) {
				// Here the user fields are nested: they are read from the "info" part of the
				// reply, while the error message below is still read from the whole reply.
				String info = JsonParser.getInfo(response);
				String sid = JsonParser.getSessionId(info);
				AppPrefs.getInstance(getActivity()).setUserSid(sid);
				AppPrefs.getInstance(getActivity()).setUserId(
						JsonParser.getUid(info));

				AppPrefs.getInstance(getActivity()).setUserSid(
						JsonParser.getSessionId(info));
				AppPrefs.getInstance(getActivity()).setUserName(
						JsonParser.getNickName(info));
				AppPrefs.getInstance(getActivity()).setBalance(
						JsonParser.getMoney(info));
				AppPrefs.getInstance(getActivity()).setThirdLogin("1");

				AppPrefs.getInstance(getActivity()).setLoginTypeString(
						thirdPartyUser.type);
				AppPrefs.getInstance(getActivity()).setUnionid(
						thirdPartyUser.Unionid);

				// 登录成功后更新本地购物车
				cartHelper.clearGoods();
				AppPrefs.getInstance(getActivity()).setUserPic(
						JsonParser.getUserPic(info));

				// 登录成功后结束登陆页
				ActivityStack.getInstance().finishActivityOfClass(LoginActivity.class);
				getActivity().finish();
			} else {
				Logger.logError(JsonParser.getMessage(response));
			}
		}
	};

}
