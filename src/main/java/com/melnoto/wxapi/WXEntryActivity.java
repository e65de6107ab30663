/*
 * Receives WeChat SDK callbacks. A successful authorization starts a three-step Volley chain: the
 * auth code is exchanged for an access token and openid, those fetch the user's profile, and the
 * profile's unionid is posted to the backend's third-party login together with any locally stored
 * cart as JSON. Each response listener starts the next request, and the fields carry values
 * between steps. The backend's flag then either stores the session in AppPrefs and goes back, or
 * hands the WeChat profile to ThirdLoginActivity. A completed share just closes the screen.
 */
package com.melnoto.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.lib.android.volley.toolbox.StringParamsRequest;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.melnoto.APP;
import com.melnoto.R;
import com.melnoto.config.Constants;
import com.melnoto.dao.CartDao;
import com.melnoto.model.UserInfo;
import com.melnoto.network.RequestManager;
import com.melnoto.ui.activity.ThirdLoginActivity;
import com.melnoto.ui.fragment.general.CartJsonBuilder;
import com.melnoto.util.AppPrefs;
import com.melnoto.util.JsonParser;
import com.melnoto.util.Logger;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
	private IWXAPI api;
	private String accessToken;
	private String openId;
	private String unionid;
	private String headUrl;
	private String nickName;
	/**
	 * Created in thirdLogin, the only place loginListener is attached to a request, so it is set
	 * before clearGoods runs.
	 */
	private CartDao cartHelper;
	public Response.Listener<String> accessTokenListener = new Response.Listener<String>() {
		public void onResponse(String response) {
			Logger.logError("微信L");
			accessToken = JsonParser.getAccessToken(response);
			openId = JsonParser.getOpenId(response);
			// The token and openid are kept in fields and passed straight into the profile
			// request.
			requestUserInfo(accessToken, openId);
		}
	};
	public Response.Listener<String> userInfoListener = new Response.Listener<String>() {
		public void onResponse(String response) {
			Logger.logError("微信X：" + response);
			nickName = JsonParser.getNickname(response);
			headUrl = JsonParser.getHeadImgUrl(response);
			unionid = JsonParser.getUnionId(response);
			// unionid is kept in a field because the login listener later stores it in AppPrefs.
			thirdLogin(unionid, "weixin");
		}
	};

	public Response.Listener<String> loginListener = new Response.Listener<String>() {
		public void onResponse(String response) {
			Logger.logError("微信Z");
			String code = JsonParser.getCode(response);
			if (code.equals("200")) {
				String flag = JsonParser.getFlag(response);
				// Flag "1" means the backend returned a logged-in user, and its info block
				// supplies the session id, uid, name, balance and phone.
				if (flag.equals("1")) {
					String info = JsonParser.getInfo(response);
					String sessionId = JsonParser.getSessionId(info);
					AppPrefs.getInstance(APP.appContext).setUserSid(sessionId);
					AppPrefs.getInstance(APP.appContext).setUserId(JsonParser.getUid(info));
					AppPrefs.getInstance(APP.appContext).setUserSid(JsonParser.getSessionId(info));
					AppPrefs.getInstance(APP.appContext).setUserName(JsonParser.getNickName(info));
					AppPrefs.getInstance(APP.appContext).setBalance(JsonParser.getMoney(info));
					AppPrefs.getInstance(APP.appContext).setRegistPhone(JsonParser.getPhone(info));
					AppPrefs.getInstance(APP.appContext).setUnionid(unionid);
					AppPrefs.getInstance(APP.appContext).setThirdLogin("1");
					AppPrefs.getInstance(APP.appContext).setLoginTypeString("weixin");
					// The local cart was already sent as cart_info in the login request, so it is
					// emptied once the session is stored.
					cartHelper.clearGoods();
					AppPrefs.getInstance(APP.appContext).setUserPic(headUrl);
					AppPrefs.getInstance(APP.appContext).setWxqqLs("1");
					onBackPressed();
				} else if (flag.equals("2")) {
					UserInfo userInfo = new UserInfo();
					userInfo.setHeadUrl(headUrl);
					userInfo.setNickName(nickName);
					userInfo.setUnionid(unionid);
					userInfo.setType("weixin");
					Intent intent = new Intent(WXEntryActivity.this, ThirdLoginActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("third", userInfo);
					intent.putExtras(bundle);
					startActivity(intent);
					WXEntryActivity.this.finish();
				}

			} else {
				// Any code other than "200" shows the server's message and closes without saving
				// anything.
				String message = JsonParser.getMessage(response);
				Logger.logError(message);
				Toast.makeText(WXEntryActivity.this, message, Toast.LENGTH_SHORT).show();
				WXEntryActivity.this.finish();
			}
		}
	};
	public Response.ErrorListener errorListener = new Response.ErrorListener() {
		public void onErrorResponse(VolleyError error) {
			if (error instanceof TimeoutError) {
				Toast.makeText(WXEntryActivity.this, R.string.base_msg_timeout, Toast.LENGTH_SHORT).show();
			} else if (error instanceof ServerError) {
				Toast.makeText(WXEntryActivity.this, R.string.base_msg_errorrequest, Toast.LENGTH_SHORT).show();
			} else if (error instanceof NoConnectionError) {
				Toast.makeText(WXEntryActivity.this, R.string.base_msg_nolink, Toast.LENGTH_SHORT).show();
			}
			// Every error closes the screen; only timeout, server and no-connection errors show a
			// toast first.
			WXEntryActivity.this.finish();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wechat_result);
		api = WXAPIFactory.createWXAPI(this, Constants.wxAppId);
		api.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replaces the stored intent so getIntent returns the newest one, then passes it to the
		// SDK like onCreate does.
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	public void onReq(BaseReq req) {
		Logger.logError("微信返回信息：" + req.toString() + "  " + req.hashCode());
	}

	@Override
	public void onResp(BaseResp resp) {
		Logger.logError("微信返回信息1" + resp.errCode);
		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_OK:
			// A share flag of "1" marks this result as a finished share, so the flag is reset and
			// no login starts. Otherwise the result is cast to SendAuth.Resp to read the auth
			// code.
			if (AppPrefs.getInstance(APP.appContext).getShare().equals("1")) {
				AppPrefs.getInstance(APP.appContext).setShare("0");
				WXEntryActivity.this.finish();
			} else {
				String code = ((SendAuth.Resp) resp).code;
				Logger.logError("微信CODE");
				requestAccessToken(code);
			}
			break;
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			Toast.makeText(WXEntryActivity.this, "用户取消", Toast.LENGTH_SHORT).show();
			// The share flag is cleared on cancel and on denial so that a later result is not
			// taken for a share.
			AppPrefs.getInstance(APP.appContext).setShare("0");
			WXEntryActivity.this.finish();
			break;
		case BaseResp.ErrCode.ERR_AUTH_DENIED:
			Toast.makeText(WXEntryActivity.this, "用户拒绝授权", Toast.LENGTH_SHORT).show();
			AppPrefs.getInstance(APP.appContext).setShare("0");
			WXEntryActivity.this.finish();
			break;
		default:
			break;
		}
	}

	public void requestAccessToken(String code) {
		// Exchanges the one-time auth code for an access token, using the app credentials from
		// Constants.
		String url = "https://api.weixin.qq.com/sns/oauth2/access_token?appid="
				+ Constants.wxAppId + "&secret=" + Constants.wxAppSecret + "&code=" + code
				+ "&grant_type=authorization_code";
		StringParamsRequest request = new StringParamsRequest(Request.Method.GET, url, accessTokenListener,
				errorListener);
		request.setRetryPolicy(getRetryPolicy());
		RequestManager.getInstance().addRequest(request, this);
	}

	public void requestUserInfo(String accessToken, String openid) {
		String url = "https://api.weixin.qq.com/sns/userinfo?access_token=" + accessToken
				+ "&openid=" + openid;
		StringParamsRequest request = new StringParamsRequest(Request.Method.GET, url, userInfoListener,
				errorListener);
		request.setRetryPolicy(getRetryPolicy());
		RequestManager.getInstance().addRequest(request, this);
	}

	public void thirdLogin(String unionid, String type) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("type", type);
		map.put("unionid", unionid);
		cartHelper = new CartDao(this);
		List goods = cartHelper.getAllGoods();
		Logger.logError("本地数据库数量：" + goods.size());
		// With no local goods, cart_info is still sent, as an empty string.
		if (goods.size() > 0) {
			CartJsonBuilder builder = new CartJsonBuilder(this);
			map.put("cart_info", builder.toJson(goods).toString());
		} else {
			map.put("cart_info", "");
		}
		String url = "https://www.app-backend.example/index.php/api/User/thirdLogin";
		StringParamsRequest request = new StringParamsRequest(Request.Method.POST, url, loginListener,
				errorListener, map);
		request.setRetryPolicy(getRetryPolicy());
		RequestManager.getInstance().addRequest(request, this);
	}

	public RetryPolicy getRetryPolicy() {
		// A 10-second timeout, one retry and a backoff multiplier of 1.0 mean the retry also waits
		// 10 seconds, giving at most two attempts per request.
		return new DefaultRetryPolicy(10 * 1000, 1, 1.0f);
	}
}
