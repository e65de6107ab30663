/*
 * Runs a QQ sign-in through the Tencent SDK and turns it into an app session. onCreate creates the
 * shared static mTencent and starts login. loginListener stores the token, then fetchUserInfo
 * reads the nickname and avatar, and requestThirdLogin posts the openid and the local cart to the
 * server. thirdLoginListener either saves the returned session into AppPrefs and clears the cart,
 * or hands the QQ profile to ThirdLoginActivity. Failures, cancels and non-200 replies show a
 * toast and finish, so the screen lasts only as long as one attempt.
 */
package com.melnoto.ui.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.lib.android.volley.toolbox.StringParamsRequest;
import com.tencent.connect.UserInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.melnoto.APP;
import com.melnoto.R;
import com.melnoto.config.Constants;
import com.melnoto.dao.CartDao;
import com.melnoto.model.DetailedInfo;
import com.melnoto.network.RequestManager;
import com.melnoto.ui.base.BaseActivity;
import com.melnoto.ui.fragment.general.CartJsonBuilder;
import com.melnoto.util.AppPrefs;
import com.melnoto.util.JsonParser;
import com.melnoto.util.Logger;
import com.melnoto.util.MessageUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public  class ThridActvity extends BaseActivity {
    /**
     * Static so that the static parseQqToken can reach it. It is valid only after onCreate has run
     * createInstance, and each new ThridActvity replaces it.
     */
    public static Tencent mTencent;
    private UserInfo mUserInfo;
    /**
     * Set from the QQ profile in fetchUserInfo before requestThirdLogin runs, so both this and
     * headUrl are filled by the time thirdLoginListener reads them.
     */
    private String nickName;

    private String headUrl;
    /**
     * Created in requestThirdLogin; thirdLoginListener relies on that call having run first when
     * it clears the cart.
     */
    private CartDao cartStore;

    /**
     * Shared by mTencent.login and by Tencent.handleResultData in onActivityResult, so the token
     * is handled the same way whichever route the SDK result takes.
     */
    IUiListener loginListener = new BaseUiListener() {
        @Override
        protected void doComplete(JSONObject values) {
            // 登录成功后保存token
            parseQqToken(values);
            fetchUserInfo();//获取用户信息
        }
    };
    public  Response.Listener<String> thirdLoginListener = new Response.Listener<String>() {
        @Override
        public void onResponse(String response) {
            // The flag is read only under code "200": "1" logs the user in here, and "2" sends the
            // profile to ThirdLoginActivity. Any other code shows the server's message and
            // finishes.
            if (JsonParser.getCode(response).equals("200")) {
                String flag = JsonParser.getFlag(response);
                if (flag.equals("1")) {
                    String info = JsonParser.getInfo(response);
                    String sid = JsonParser.getSessionId(info);
                    AppPrefs.getInstance(APP.appContext).setUserSid(sid);
                    AppPrefs.getInstance(APP.appContext).setUserId(JsonParser.getUid(info));
                    AppPrefs.getInstance(APP.appContext).setUserSid(JsonParser.getSessionId(info));
                    AppPrefs.getInstance(APP.appContext).setUserName(JsonParser.getNickName(info));//用户昵称
                    AppPrefs.getInstance(APP.appContext).setBalance(JsonParser.getMoney(info));
                    AppPrefs.getInstance(APP.appContext).setRegistPhone(JsonParser.getPhone(info));
                    // The stored unionid is the QQ openid, the same value that requestThirdLogin
                    // sent as unionid.
                    AppPrefs.getInstance(APP.appContext).setUnionid(mTencent.getOpenId());
                    AppPrefs.getInstance(APP.appContext).setThirdLogin("1");
                    AppPrefs.getInstance(APP.appContext).setLoginTypeString("qq");
                    //清空购物车信息
                    cartStore.clearGoods();
                    AppPrefs.getInstance(APP.appContext).setUserPic(headUrl);
                    AppPrefs.getInstance(APP.appContext).setWxqqLs("1");

                    finish();
                } else if (flag.equals("2")) {
                    // Fully qualified to keep it apart from the SDK UserInfo imported above. It
                    // travels as a Serializable under the key "third", so ThirdLoginActivity must
                    // read that same key.
                    com.melnoto.model.UserInfo info = new com.melnoto.model.UserInfo();
                    info.setHeadUrl(headUrl);
                    info.setNickName(nickName);
                    info.setUnionid(mTencent.getOpenId());
                    info.setType("qq");
                    Intent intent = new Intent(ThridActvity.this, ThirdLoginActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("third", info);
                    intent.putExtras(bundle);
                    startActivity(intent);
                    finish();
                }
            } else {
                Logger.logError(JsonParser.getMessage(response));
                MessageUtils.showToast(ThridActvity.this, JsonParser.getMessage(response));
                finish();
            }
        }
    };

    public Response.ErrorListener errorListener = new Response.ErrorListener() {

        @Override
        public void onErrorResponse(VolleyError error) {
            // Only these three error types get a toast; any other VolleyError still finishes the
            // activity, but without a message.
            if (error instanceof  TimeoutError) {
                MessageUtils.showToast(ThridActvity.this, getString(R.string.base_msg_timeout));
            } else if (error instanceof  ServerError) {
                MessageUtils.showToast(ThridActvity.this, getString(R.string.base_msg_errorrequest));
            } else if (error instanceof  NoConnectionError) {
                MessageUtils.showToast(ThridActvity.this, getString(R.string.base_msg_nolink));
            }
            finish();
        }
    };
    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 透明状态栏
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();
            window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        setContentView(R.layout.wechat_result);
        Logger.logError("QQ:  "+Constants.qqAppId);
        // Must run before login, because parseQqToken and fetchUserInfo both use this static
        // instance.
        mTencent = Tencent.createInstance(Constants.qqAppId, this);

        mTencent.login(this, "all", loginListener);
    }

    /**
     * Adapts IUiListener: onComplete casts the result to JSONObject and passes it to doComplete,
     * which subclasses override. Error and cancel both toast and finish.
     */
    private class BaseUiListener implements IUiListener {

        @Override
        public void onComplete(Object response) {
            doComplete((JSONObject)response);
        }

        protected void doComplete(JSONObject values) {
        }

        @Override
        public void onError(UiError e) {
            MessageUtils.showToast(ThridActvity.this, "登录失败");
            finish();
        }

        @Override
        public void onCancel() {
            MessageUtils.showToast(ThridActvity.this, "取消登录");
            finish();
        }

    }

    /**
     * getString throws when a key is missing, and the catch drops that exception, leaving mTencent
     * unchanged. The token and openid are applied only when all three values are non-empty.
     */
    public static void parseQqToken(JSONObject qqTokenData) {
        try {
            String token = qqTokenData.getString("access_token");
            String expires = qqTokenData.getString("expires_in");
            String openId = qqTokenData.getString("openid");
            Logger.logError("QQ登陆token：" + "  " + openId);
            if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(expires) && !TextUtils.isEmpty(openId)) {
                mTencent.setAccessToken(token, expires);
                mTencent.setOpenId(openId);
            }
        } catch (Exception e) {
        }
    }

    /**
     * QQ登录成功后，获取用户信息
     */
    private void fetchUserInfo() {
        // Completion moves on to the server login; error and cancel each log, toast and end the
        // activity.
        IUiListener listener = new IUiListener() {
            @Override
            public void onError(UiError e) {
                Logger.logError("获取QQ用户信息失败");
                MessageUtils.showToast(ThridActvity.this, "登录失败");
                finish();
            }
            @Override
            public void onComplete(Object response) {
                final JSONObject json = (JSONObject)response;
                nickName =  JsonParser.getQqNickname(json);
                headUrl = JsonParser.getQqAvatarUrl(json);
                // The openid stored by parseQqToken is sent to the server as the unionid.
                requestThirdLogin(mTencent.getOpenId(), "qq");
            }

            @Override
            public void onCancel() {
                Logger.logError("获取QQ用户信息被取消");
                MessageUtils.showToast(ThridActvity.this, "取消登录");
                finish();
            }
        };
        // Built from mTencent's QQ token, so parseQqToken must have stored it first; the profile
        // result arrives in listener.
        mUserInfo = new UserInfo(this, mTencent.getQQToken());
        mUserInfo.getUserInfo(listener);
    }
    /**
     * Posts type and unionid plus cart_info. cart_info is the JSON of every local cart item, or an
     * empty string when the cart is empty. The reply goes to thirdLoginListener, or to
     * errorListener on failure.
     */
    public  void  requestThirdLogin(String unionid, String type) {
        Map<String, String> requestParams = new HashMap<String, String>();
        requestParams.put("type", type);
        requestParams.put("unionid",unionid);
        cartStore = new CartDao(APP.appContext);

        List<DetailedInfo> goods = cartStore.getAllGoods();
        if (goods.size() > 0) {
            CartJsonBuilder cartJson = new CartJsonBuilder(APP.appContext);
            requestParams.put("cart_info", cartJson.toJson(goods).toString());

        } else {
            requestParams.put("cart_info", "");

        }
        StringParamsRequest stringParamsRequest = new StringParamsRequest(Request.Method.POST, "https://www.shop.example/index.php/api/User/thirdLogin", thirdLoginListener, errorListener, requestParams);
        stringParamsRequest.setRetryPolicy(getRetryPolicy());
        RequestManager.getInstance().addRequest(stringParamsRequest,this);
    }

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The SDK's login result comes back here. With RESULT_OK it is passed to loginListener
        // through handleResultData; any other result finishes the activity without a toast.
        if (requestCode == com.melnoto.config.Constants.REQUEST_LOGIN) {
            if (resultCode == RESULT_OK) {
                Log.i("onActivityResult", data.getStringExtra("key_action"));
                Tencent.handleResultData(data, loginListener);
                Logger.logError("成功！！！");

            } else {
                Logger.logError("失败进入这！！");
                finish();

            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
        /**
         * Volley waits 10000 ms on the first attempt and allows one retry. With multiplier 1.0 the
         * timeout grows by 10000 × 1.0, so the retry waits 20000 ms before errorListener gets a
         * TimeoutError.
         */
        public RetryPolicy getRetryPolicy() {
        return new DefaultRetryPolicy(10000, 1, 1.0f);
    }
}
