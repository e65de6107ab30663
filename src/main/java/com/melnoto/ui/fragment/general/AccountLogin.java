/*
 * Logs a user in to the server, either by the phone and password saved in AppPrefs or by a
 * third-party union id, and stores the returned profile in AppPrefs. Each login method reads the
 * local cart through CartDao, serialises it with CartJsonBuilder into a cart_info parameter, and
 * queues a Volley POST through RequestManager. Responses come back to loginListener or
 * thirdLoginListener, while errorListener turns network failures into toasts. cartStore is shared:
 * login must have set it before loginListener runs, because that listener clears the cart on
 * success.
 */
package com.melnoto.ui.fragment.general;

import android.content.Context;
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
import com.melnoto.APP;
import com.melnoto.R;
import com.melnoto.dao.CartDao;
import com.melnoto.model.DetailedInfo;
import com.melnoto.network.RequestManager;
import com.melnoto.util.AppPrefs;
import com.melnoto.util.JsonParser;
import com.melnoto.util.Logger;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AccountLogin {

    /**
     * Set by login and thirdLogin and used again by loginListener, so it holds the DAO from the
     * most recent request.
     */
    private CartDao cartStore;
    public Context mContext;
    public AccountLogin(Context context){
        mContext = context;
    }

    /**
     * 帐号普通登录
     */
    public void login() {
        // Reuses the credentials saved in AppPrefs, so the user is not asked for anything here.
        String userName = AppPrefs.getInstance(mContext).getRegistPhone();
        String passWord = AppPrefs.getInstance(mContext).getPassword();

        Map<String, String> map = new HashMap<String, String>();
        map.put("phone", userName);
        map.put("password", passWord);
        cartStore = new CartDao(APP.appContext);
        List<DetailedInfo> list = cartStore.getAllGoods();
        Logger.logError("首页登陆：" + userName + " " + list.size());
        // An empty cart is sent as an empty string rather than as an empty JSON array, so the
        // server receives cart_info in both cases.
        if (list.size()>0) {
            CartJsonBuilder json = new CartJsonBuilder(APP.appContext);
            map.put("cart_info", json.toJson(list).toString());
        }else{
            map.put("cart_info","");
        }

        StringParamsRequest request = new StringParamsRequest(
                Request.Method.POST, "https://api.example/index.php/api/user/login", loginListener,
                errorListener, map);
        request.setRetryPolicy(getRetryPolicy());
        // Caching is turned off for the normal login, so its response is not kept in Volley's
        // cache; thirdLogin keeps the Volley default.
        request.setShouldCache(false);
        RequestManager.getInstance().addRequest(request, this);
    }
    /**
     * 第三方登录
     */
    public void thirdLogin(String unionid,String type){
        Map<String, String> map = new HashMap<String, String>();
        map.put("type",type);
        map.put("unionid",unionid);
        // Unlike login, this builds the DAO and the JSON builder on mContext instead of
        // APP.appContext.
        cartStore = new CartDao(mContext);
        List<DetailedInfo> list = cartStore.getAllGoods();
        if (list.size()>0) {
            CartJsonBuilder json = new CartJsonBuilder(mContext);
            map.put("cart_info", json.toJson(list).toString());
        }else{
            map.put("cart_info","");
        }
        StringParamsRequest request = new StringParamsRequest(Request.Method.POST, "https://api.example/index.php/api/User/thirdLogin",thirdLoginListener, errorListener, map);
        request.setRetryPolicy(getRetryPolicy());
        RequestManager.getInstance().addRequest(request, this);
    }

    /**
     * With 10000 ms, one retry and a multiplier of 1.0, Volley makes at most two attempts, and the
     * retry waits 10000 + 10000 × 1.0 = 20000 ms.
     */
    public RetryPolicy getRetryPolicy() {
        // 超时请求设置,如果请求超过10s就当作超时,并设置请求一次
        return new DefaultRetryPolicy(10000, 1, 1.0f);
    }

    //第三方登录监听器
    public Response.Listener<String> thirdLoginListener = new Response.Listener<String>() {
        @Override
        public void onResponse(String response) {
            // On code 200 the user fields are read from the nested info value, not from the top
            // level of the response as loginListener does; any other code is only logged, and the
            // stored values stay as they were.
            String code = JsonParser.getCode(response);
            if (code.equals("200")) {
                JsonParser.getFlag(response);
                String info = JsonParser.getInfo(response);
                String sid = JsonParser.getSessionId(info);
                AppPrefs.getInstance(mContext).setUserSid(sid);
                AppPrefs.getInstance(mContext).setUserId(JsonParser.getUid(info));
                AppPrefs.getInstance(mContext).setUserSid(JsonParser.getSessionId(info));
                AppPrefs.getInstance(mContext).setUserName(JsonParser.getNickName(info));
                AppPrefs.getInstance(mContext).setBalance(JsonParser.getMoney(info));
                AppPrefs.getInstance(mContext).setRegistPhone(JsonParser.getPhone(info));
                AppPrefs.getInstance(mContext).setUserPic(JsonParser.getUserPic(info));
            }else{
                Logger.logError(JsonParser.getMessage(response));
            }
        }};
    //登录监听器
    public Response.Listener<String> loginListener = new Response.Listener<String>() {

        @Override
        public void onResponse(String response) {
            // On code 200 the profile is read from the top level of the response, the local cart
            // that was sent as cart_info is cleared, and the third-login flag is set to "0"; any
            // other code clears the stored session id.
            String code = JsonParser.getCode(response);
            Logger.logError("登陆信息1＝" + response);
            if (code.equals("200")) {
                AppPrefs.getInstance(mContext).setUserId(JsonParser.getUid(response));
                AppPrefs.getInstance(mContext).setUserSid(JsonParser.getSessionId(response));
                String name = JsonParser.getNickName(response);
                AppPrefs.getInstance(mContext).setUserName(name);
                AppPrefs.getInstance(mContext).setBalance(JsonParser.getMoney(response));

                String userPic = JsonParser.getUserPic(response);
                AppPrefs.getInstance(mContext).setUserPic(userPic);

                // Relies on cartStore having been assigned in login; without a prior login call,
                // the field would still be null here.
                cartStore.clearGoods();
                AppPrefs.getInstance(mContext).setThirdLogin("0");

            } else {
                AppPrefs.getInstance(mContext).setUserSid("");
            }
        }

    };

    public Response.Listener<String> cidListener = new Response.Listener<String>() {

        @Override
        public void onResponse(String response) {
            Logger.logError("CIDs: "+response);
            // Success is only logged; any other code shows the server's message as a toast.
            if (JsonParser.getCode(response).equals("200")) {
                Logger.logError("CID发动成功！");
            } else {
                Toast.makeText(mContext, JsonParser.getMessage(response),
                        Toast.LENGTH_SHORT).show();

            }
        }

    };

    public Response.ErrorListener errorListener = new Response.ErrorListener() {

        @Override
        public void onErrorResponse(VolleyError error) {
            // Only timeouts, server errors and missing connections produce a toast; other
            // VolleyError types, such as auth or parse errors, pass silently.
            if (error instanceof TimeoutError) {
                Toast.makeText(mContext, R.string.base_msg_timeout,
                        Toast.LENGTH_SHORT).show();
            } else if (error instanceof ServerError) {
                Toast.makeText(mContext, R.string.base_msg_errorrequest,
                        Toast.LENGTH_SHORT).show();
            } else if (error instanceof NoConnectionError) {
                Toast.makeText(mContext, R.string.base_msg_nolink,
                        Toast.LENGTH_SHORT).show();
            }
        }
    };
}
