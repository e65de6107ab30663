/*
 * Builds the profile tab, which shows a login form when no session id is stored and otherwise a
 * pull-to-refresh panel with the avatar, nickname, balance and entries to profile pages, record
 * lists and web pages. Phone/password login and third-party unionid login each post the local cart
 * as JSON through Volley. On a "200" code the response listeners store the session id, user id,
 * nickname, balance and picture in AppPrefs, clear the local cart and swap the form for the user
 * panel. AppPrefs is the shared state: updateLoginView, onRefresh and the EventBus handler all
 * read the session id, login kind and saved credentials from it. The loading flag is set before
 * each request and reset by the response listeners, and onRefresh sends nothing while it is true.
 */
package com.melnoto.ui.fragment.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.ImageLoader;
import com.lib.android.volley.toolbox.StringParamsRequest;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.melnoto.APP;
import com.melnoto.R;
import com.melnoto.network.RequestManager;
import com.melnoto.config.Constants;
import com.melnoto.config.EventMessage;
import com.melnoto.dao.CartDao;
import com.melnoto.types.ProfilePage;
import com.melnoto.types.ShowState;
import com.melnoto.model.DetailedInfo;
import com.melnoto.model.WebInfo;
import com.melnoto.ui.activity.BalaceRecordActivity;
import com.melnoto.ui.activity.MeActivity;
import com.melnoto.ui.activity.RechargeActivity;
import com.melnoto.ui.activity.ThridActvity;
import com.melnoto.ui.activity.WebActivity;
import com.melnoto.ui.base.BaseLifeCycleFragment;
import com.melnoto.ui.fragment.general.CartJsonBuilder;
import com.melnoto.util.AppPrefs;
import com.melnoto.util.JsonParser;
import com.melnoto.util.Logger;
import com.melnoto.util.NetworkUtil;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 我
 */
public class MeFragment extends BaseLifeCycleFragment implements SwipeRefreshLayout.OnRefreshListener{

    /**
     * The inflated layout is cached for the fragment's lifetime, so inflation, listener wiring and
     * EventBus registration happen only on the first onCreateView call.
     */
    private View view;
    public SwipeRefreshLayout refreshLayout;
    private ImageView headPortraitImage,settingImage,smallBellImage; //头像，设置，关于我们
    private RelativeLayout balanceRecordLayout,arrowLayout,announcedLayout; // 记录，箭头，已公布
    private RelativeLayout winningLayout,theSunLayout,rechargeRecordLayout; // 中奖记录，晒单管理，充值记录
    private RelativeLayout wechatLoginLayout,qqLoginLayout,sinaLoginLayout; //微信，qq，新浪 登录图标
    private EditText userNameEdit;
    private EditText passwordEdit;
    private Button loginButton;
    private Button registButton;
    private Button rechargeButton;//充值按钮
    private TextView forgetPasswordText;
    private TextView userNameText;
    private TextView moneyText;
    private LinearLayout loginLayout;
    private LinearLayout loginAllLayout;
    private ScrollView userInfoScrollView;
    private RelativeLayout expressiveLayout;
    private RelativeLayout distributionLayout;

    /**
     * Request codes for startActivityForResult. When the register or forgot-password screen
     * returns RESULT_OK, onActivityResult logs in again with the credentials held in prefs.
     */
    public final int REQUEST_REGIST = 0;
    public final int REQUEST_FORGET = 1;
    public final int REQUEST_OTHER = 2;

    /**
     * A new instance is created by login and thirdLogin before each request. The success listeners
     * call clearGoods on it, so they rely on one of those methods having run first.
     */
    private CartDao cartDbHelper;

    /**
     * Created once in onCreateView with Constants.APPID and used by the WeChat row's click to send
     * an authorization request.
     */
    private IWXAPI wxApi;

    /**
     * The credentials last typed into the form or read back from prefs after registering or
     * resetting the password.
     */
    private String phone,password;

    /**
     * True from the start of a login request until a response listener handles the reply. While it
     * is set, onRefresh sends nothing, so pulls during a request do not stack requests.
     */
    public boolean loading = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                       Bundle savedInstanceState) {
        // Only the first call inflates and wires the layout; every later call returns the cached
        // view.
        if(view==null)
        {
            view = inflater.inflate(R.layout.me_fragment, container, false);
            init();

            // Each social login row, together with their shared container, is shown only when its
            // prefs flag is exactly "1". Other values leave the layout's default visibility. For
            // example, flags "1", "0", "0" show the container and only the WeChat row.
            String wechatLogin = AppPrefs.getInstance(getActivity()).getWechatLoginOpen();
            String qqLogin = AppPrefs.getInstance(getActivity()).getQqLoginOpen();
            String sinaLogin = AppPrefs.getInstance(getActivity()).getSinaLoginOpen();

            if(wechatLogin.equals("1"))
            {
                loginAllLayout.setVisibility(View.VISIBLE);
                wechatLoginLayout.setVisibility(View.VISIBLE);
            }
            if(qqLogin.equals("1"))
            {
                loginAllLayout.setVisibility(View.VISIBLE);
                qqLoginLayout.setVisibility(View.VISIBLE);
            }
            if(sinaLogin.equals("1"))
            {
                loginAllLayout.setVisibility(View.VISIBLE);
                sinaLoginLayout.setVisibility(View.VISIBLE);
            }

            Logger.logError("微信KEY："+Constants.APPID);
            wxApi = WXAPIFactory.createWXAPI(getActivity(), Constants.APPID);
            // Registered once together with the inflation and unregistered in onDestroy, so
            // onEventMainThread receives EventMessage posts for the whole life of the fragment.
            EventBus.getDefault().register(this);

            // Must follow init, because it uses the views that init looks up.
            updateLoginView();
        }
        // The cached view may still be attached to the container from an earlier call. Detaching
        // it lets the framework add it again, since Android rejects adding a child that already
        // has a parent.
        ViewGroup parent=(ViewGroup)view.getParent();
        if(parent!=null){
            parent.removeView(view);
        }
        return view;
    }

    /**
     * 初始化显示
     */
    public void init()
    {
        // The spinner starts off. login and thirdLogin turn it on and the response listeners turn
        // it off.
        refreshLayout = (SwipeRefreshLayout)view.findViewById(R.id.refreshlayout);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorSchemeResources(R.color.holo_light_blue, R.color.holo_green, R.color.holo_pink, R.color.holo_colored);
        refreshLayout.setRefreshing(false);

        headPortraitImage = (ImageView)view.findViewById(R.id.iv_me_head_portrait);
        settingImage = (ImageView)view.findViewById(R.id.me_setting);
        smallBellImage = (ImageView)view.findViewById(R.id.me_smallbell);
        balanceRecordLayout = (RelativeLayout)view.findViewById(R.id.rl_me_balance_record);
        arrowLayout = (RelativeLayout)view.findViewById(R.id.rl_me_arrow);
        announcedLayout = (RelativeLayout)view.findViewById(R.id.rl_me_announced);
        winningLayout = (RelativeLayout)view.findViewById(R.id.rl_me_winning);
        theSunLayout = (RelativeLayout)view.findViewById(R.id.rl_me_the_sun);
        wechatLoginLayout = (RelativeLayout)view.findViewById(R.id.rl_login_wechat);
        qqLoginLayout = (RelativeLayout)view.findViewById(R.id.rl_login_qq);
        sinaLoginLayout = (RelativeLayout)view.findViewById(R.id.rl_login_sina);
        rechargeRecordLayout = (RelativeLayout)view.findViewById(R.id.rl_me_recharge_record);
        expressiveLayout = (RelativeLayout)view.findViewById(R.id.rl_me_expressive);
        distributionLayout = (RelativeLayout)view.findViewById(R.id.rl_me_distribution);

        userNameEdit = (EditText)view.findViewById(R.id.et_user_name);
        passwordEdit = (EditText)view.findViewById(R.id.et_user_password);
        loginButton = (Button)view.findViewById(R.id.btn_me_login);
        registButton = (Button)view.findViewById(R.id.btn_me_regist);
        rechargeButton = (Button)view.findViewById(R.id.me_recharge);
        forgetPasswordText = (TextView)view.findViewById(R.id.tv_me_forgetpassword);
        userNameText = (TextView)view.findViewById(R.id.tv_me_user_name);
        moneyText = (TextView)view.findViewById(R.id.tv_me_money);
        loginLayout = (LinearLayout)view.findViewById(R.id.ll_me_login);
        loginAllLayout = (LinearLayout)view.findViewById(R.id.ll_login_all);
        userInfoScrollView = (ScrollView)view.findViewById(R.id.sv_me_userinfo);

        // Shows the cached name and balance right away; a successful login overwrites both with
        // the server's values.
        userNameText.setText(AppPrefs.getInstance(getActivity()).getUserName());
        moneyText.setText(AppPrefs.getInstance(getActivity()).getBalance());

        // Every clickable view shares clickListener, which dispatches on the view id.
        headPortraitImage.setOnClickListener(clickListener);
        announcedLayout.setOnClickListener(clickListener);
        arrowLayout.setOnClickListener(clickListener);
        balanceRecordLayout.setOnClickListener(clickListener);
        settingImage.setOnClickListener(clickListener);
        smallBellImage.setOnClickListener(clickListener);
        winningLayout.setOnClickListener(clickListener);
        loginButton.setOnClickListener(clickListener);
        registButton.setOnClickListener(clickListener);
        forgetPasswordText.setOnClickListener(clickListener);
        theSunLayout.setOnClickListener(clickListener);
        rechargeButton.setOnClickListener(clickListener);
        rechargeRecordLayout.setOnClickListener(clickListener);
        wechatLoginLayout.setOnClickListener(clickListener);
        qqLoginLayout.setOnClickListener(clickListener);
        sinaLoginLayout.setOnClickListener(clickListener);
        expressiveLayout.setOnClickListener(clickListener);
        distributionLayout.setOnClickListener(clickListener);
    }

    /**
     * 刷新登陆视图
     */
    public void updateLoginView()
    {
        // An empty stored session id means logged out. In that case the login form replaces the
        // panel and the phone field is prefilled with the last saved phone.
        String registPhone = AppPrefs.getInstance(getActivity()).getRegistPhone();
        if(AppPrefs.getInstance(getActivity()).getUserSid().equals(""))
        {
            refreshLayout.setVisibility(View.GONE);
            loginLayout.setVisibility(View.VISIBLE);
            userNameEdit.setText(registPhone);
        }
        else
        {
            // When logged in, the avatar is fetched through Volley's ImageLoader, with the same
            // drawable as both placeholder and error image. With no stored URL, that drawable is
            // set directly.
            String userPic = AppPrefs.getInstance(getActivity()).getUserPic();
            if(!userPic.equals(""))
            {
                ImageLoader.ImageListener listener = ImageLoader.getImageListener(headPortraitImage,R.drawable.shiwan,R.drawable.shiwan);
                RequestManager.getInstance().getImageLoader().get(userPic,listener);
            }
            else
            {
                headPortraitImage.setImageResource(R.drawable.shiwan);
            }
            refreshLayout.setVisibility(View.VISIBLE);
            loginLayout.setVisibility(View.GONE);
        }
    }

    /**
     * EventBus calls this method on the UI thread because of its name. Type "0" only switches to
     * the login form and leaves prefs unchanged. Type "1" repeats the last login of the kind
     * stored in prefs. Any other type does nothing.
     */
    public void onEventMainThread(EventMessage event) {
        Logger.logError("这里 "+event.type);
        if(event.type.equals("0"))
        {
            refreshLayout.setVisibility(View.GONE);
            loginLayout.setVisibility(View.VISIBLE);
        }
        else if (event.type.equals("1"))
        {
            // A third-login flag of "1" repeats thirdLogin with the saved unionid and type, and
            // "0" repeats the phone/password login. Any other value sends no request.
            String isThird = AppPrefs.getInstance(getActivity()).getThirdLogin(); // 登陆方式
            if(isThird.equals("1"))
            {
                String unionid = AppPrefs.getInstance(getActivity()).getUnionid(); // 登陆 unionid
                String loginType = AppPrefs.getInstance(getActivity()).getLoginTypeString(); // 登陆类型
                thirdLogin(unionid,loginType);
            }
            else if (isThird.equals("0"))
            {
                login(AppPrefs.getInstance(getActivity()).getRegistPhone(), AppPrefs.getInstance(getActivity()).getPassword());
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both branches assume the opened screen saved the phone and password in prefs; the login
        // uses those saved values, not the form fields.
        if (requestCode == REQUEST_REGIST) {
            if (resultCode == Activity.RESULT_OK) {
                phone = AppPrefs.getInstance(getActivity()).getRegistPhone();
                password = AppPrefs.getInstance(getActivity()).getPassword();
                login(phone,password);
            }
        }
        else if (requestCode == REQUEST_FORGET)
        {
            if (resultCode == Activity.RESULT_OK) {
                phone = AppPrefs.getInstance(getActivity()).getRegistPhone();
                password = AppPrefs.getInstance(getActivity()).getPassword();
                login(phone,password);
            }
        }
        // The super call runs for every request code, including those not handled above.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     *
     * @param phone 手机
     * @param password 密码
     */
    public void login(String phone,String password)
    {
        // The spinner shows and the loading flag is set before the request is queued, so onRefresh
        // ignores pulls until loginListener resets the flag.
        loading = true;
        refreshLayout.setRefreshing(loading);
        // The credentials are saved before the request, so onRefresh and event type "1" can repeat
        // this login later even if it fails now.
        AppPrefs.getInstance(getActivity()).setRegistPhone(phone);
        AppPrefs.getInstance(getActivity()).setPassword(password);

        Map<String,String> params = new HashMap<String, String>();
        params.put("phone",phone);
        params.put("password", password);
        // Every local cart row is serialized with CartJsonBuilder into cart_info. An empty cart
        // sends an empty string, so the key is present in every request. The same CartDao is
        // cleared by loginListener on success.
        cartDbHelper = new CartDao(getActivity());
        List<DetailedInfo> list = cartDbHelper.getAllGoods();
        if(list.size()>0)
        {
            params.put("cart_info",new CartJsonBuilder(getActivity()).toJson(list).toString());
        }
        else
        {
            params.put("cart_info", "");
        }
        // Form parameters are posted. Success goes to loginListener and failure goes to
        // errorListener, with the retry policy taken from getRetryPolicy.
        StringParamsRequest request = new StringParamsRequest(Request.Method.POST, "https://www.appserver.example/index.php/api/user/login",loginListener, errorListener, params);
        request.setRetryPolicy(getRetryPolicy());
        RequestManager.getInstance().addRequest(request,this);
    }

    @Override
    public void onRefresh() {
        // A pull while a request is pending is ignored. Otherwise the choice of login follows the
        // same rule as event type "1".
        if(loading==false)
        {
            String isThird = AppPrefs.getInstance(getActivity()).getThirdLogin(); // 登陆方式
            if(isThird.equals("1"))
            {
                String unionid = AppPrefs.getInstance(getActivity()).getUnionid(); // 登陆 unionid
                String loginType = AppPrefs.getInstance(getActivity()).getLoginTypeString(); // 登陆类型
                Logger.logError("第三方登陆 类型："+loginType);
                thirdLogin(unionid,loginType);
            }
            else if (isThird.equals("0"))
            {
                Logger.logError("本地登陆");
                login(AppPrefs.getInstance(getActivity()).getRegistPhone(), AppPrefs.getInstance(getActivity()).getPassword());
            }
        }
    }

    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId())
            {
                // Login button: if either field is empty, a message is shown and no request is
                // sent. Otherwise login saves the typed values and sends them.
                case R.id.btn_me_login: //登陆
                    phone = userNameEdit.getText().toString();
                    password = passwordEdit.getText().toString();
                    if(phone==null||phone.equals("")||password==null||password.equals(""))
                    {
                        showMsg(getResources().getString(R.string.general_et_empty));
                    }
                    else
                    {
                        login(phone,password);
                    }
                    break;
                // Forgot-password and register open MeActivity for a result, so onActivityResult
                // can log in once the screen finishes with RESULT_OK.
                case R.id.tv_me_forgetpassword: //忘记密码
                    Intent forgetIntent = new Intent(getActivity(), MeActivity.class);
                    forgetIntent.putExtra("metype", ProfilePage.FORGET);
                    startActivityForResult(forgetIntent,REQUEST_FORGET);
                    break;
                case R.id.btn_me_regist: //注册账号
                    Intent registIntent = new Intent(getActivity(), MeActivity.class);
                    registIntent.putExtra("metype", ProfilePage.REGIST);
                    startActivityForResult(registIntent,REQUEST_REGIST);
                    break;
                // The other MeActivity entries pass a ProfilePage value in the "metype" extra and
                // do not wait for a result.
                case R.id.iv_me_head_portrait: // 个人资料
                    Intent intent = new Intent(getActivity(),MeActivity.class);
                    intent.putExtra("metype",ProfilePage.PERSONAL);
                    startActivity(intent);
                    break;
                case R.id.rl_me_winning: // 中奖纪录
                    Intent winningIntent = new Intent(getActivity(),MeActivity.class);
                    winningIntent.putExtra("metype",ProfilePage.WINNING);
                    startActivity(winningIntent);
                    break;
                case R.id.rl_me_the_sun: // 晒单管理
                    Intent sunIntent = new Intent(getActivity(), MeActivity.class);
                    sunIntent.putExtra("metype", ProfilePage.SUN);
                    startActivity(sunIntent);
                    break;
                case R.id.rl_me_recharge_record: //充值记录
                    Intent rechargerecord = new Intent(getActivity(),MeActivity.class);
                    rechargerecord.putExtra("metype",ProfilePage.RECHARGER);
                    startActivity(rechargerecord);
                    break;
                case R.id.rl_me_expressive: // 查看物流
                    Intent expressiveIntent = new Intent(getActivity(), MeActivity.class);
                    expressiveIntent.putExtra("metype", ProfilePage.EXPRESSIVE);
                    startActivity(expressiveIntent);
                    break;
                // Before BalaceRecordActivity opens, the three record entries clear the other-user
                // id and set the personal/other pref to "personal". The "record" extra picks the
                // ShowState: WHOLE, IS or ANNOUNCED.
                case R.id.rl_me_balance_record: //余额记录
                    AppPrefs.getInstance(getActivity()).setOtherUserId("");
                    AppPrefs.getInstance(getActivity()).setPersonalOrOther("personal");
                    Intent balanceRecord = new Intent(getActivity(),BalaceRecordActivity.class);
                    balanceRecord.putExtra("record", ShowState.WHOLE);
                    startActivity(balanceRecord);
                    break;
                case R.id.rl_me_arrow: //进行
                    AppPrefs.getInstance(getActivity()).setOtherUserId("");
                    AppPrefs.getInstance(getActivity()).setPersonalOrOther("personal");
                    Intent ongoingIntent = new Intent(getActivity(), BalaceRecordActivity.class);
                    ongoingIntent.putExtra("record", ShowState.IS);
                    startActivity(ongoingIntent);
                    break;
                case R.id.rl_me_announced: // 已公布
                    AppPrefs.getInstance(getActivity()).setOtherUserId("");
                    AppPrefs.getInstance(getActivity()).setPersonalOrOther("personal");
                    Intent announcedIntent = new Intent(getActivity(), BalaceRecordActivity.class);
                    announcedIntent.putExtra("record", ShowState.ANNOUNCED);
                    startActivity(announcedIntent);
                    break;
                // The title string and APP.jumpThreeApi are passed to openWebPage, which opens
                // them in WebActivity.
                case R.id.rl_me_distribution: // 分销推广
                    openWebPage("分销推广", APP.jumpThreeApi);
                    break;
                // The recharge button opens RechargeActivity without extras.
                case R.id.me_recharge:
                    Intent rechargeIntent = new Intent(getActivity(), RechargeActivity.class);
                    startActivity(rechargeIntent);
                    break;
                case R.id.me_setting: // 设置
                    Intent settingIntent = new Intent(getActivity(),MeActivity.class);
                    settingIntent.putExtra("metype",ProfilePage.SETIING);
                    startActivity(settingIntent);
                    break;
                // The About page's URL is read from prefs when clicked, and its title comes from
                // resources.
                case R.id.me_smallbell: // 关于我们
                    openWebPage(getResources().getString(R.string.setting_about_us), AppPrefs.getInstance(getActivity()).getAbout());
                    break;
                // If WeChat is installed, the app id is registered and a SendAuth request with
                // scope snsapi_userinfo is sent. No reply to it is handled in this class. If
                // WeChat is missing, a message is shown.
                case R.id.rl_login_wechat: // 微信登陆
                    if(NetworkUtil.isWechatInstalled(getActivity()))
                    {
                        wxApi.registerApp(Constants.APPID);
                        SendAuth.Req req = new SendAuth.Req();
                        req.scope = "snsapi_userinfo";
                        req.state = "wechat_sdk_demo_test";
                        wxApi.sendReq(req);
                    }
                    else
                    {
                        showMsg(getResources().getString(R.string.general_wx));
                    }
                    break;
                // The QQ entry starts ThridActvity through the host activity; if QQ is missing, a
                // message is shown instead.
                case R.id.rl_login_qq: // QQ登陆
                    if(NetworkUtil.isQqInstalled(getActivity()))
                    {
                        Intent intentQQ = new Intent(getActivity(),ThridActvity.class);
                        getActivity().startActivity(intentQQ);
                    }
                    else
                    {
                        showMsg(getResources().getString(R.string.general_qq));
                    }
                    break;
                // If the Sina app is missing, a message is shown.
                case R.id.rl_login_sina: // 新浪登陆
                    if(NetworkUtil.isSinaInstalled(getActivity()))
                    {

                    }
                    else
                    {
                        showMsg(getResources().getString(R.string.general_sina));
                    }
                    break;
            }
        }
    };

    /**
     * Volley delivers onResponse on the main thread, so handleResponse can update views directly.
     * Only a code of "200" counts as success.
     */
    public Response.Listener<String> loginListener = new Response.Listener<String>() {
        @Override
        public void onResponse(String response) {
            handleResponse(response);
        }

        public void handleResponse(String response)
        {
            String code = JsonParser.getCode(response);
            if(code.equals("200"))
            {
                // Session, user id, nickname and balance are read from the top level of the
                // response JSON.
                String sid = JsonParser.getSessionId(response);
                AppPrefs.getInstance(getActivity()).setUserSid(sid);

                AppPrefs.getInstance(getActivity()).setUserId(JsonParser.getUid(response));
                AppPrefs.getInstance(getActivity()).setUserSid(JsonParser.getSessionId(response));
                AppPrefs.getInstance(getActivity()).setUserName(JsonParser.getNickName(response));
                AppPrefs.getInstance(getActivity()).setBalance(JsonParser.getMoney(response));

                // The cart rows were sent with this login, so the local copy is emptied.
                // cartDbHelper was set by login just before the request.
                cartDbHelper.clearGoods();

                // Marks the session as a phone login, so later refreshes repeat login rather than
                // thirdLogin.
                AppPrefs.getInstance(getActivity()).setThirdLogin("0");

                // The picture URL is stored, so updateLoginView can load it again when the tab is
                // next shown. It is also loaded now.
                AppPrefs.getInstance(getActivity()).setUserPic(JsonParser.getUserPic(response));

                String userPic = JsonParser.getUserPic(response);
                if(!userPic.equals(""))
                {
                    ImageLoader.ImageListener listener = ImageLoader.getImageListener(headPortraitImage, R.drawable.shiwan, R.drawable.shiwan);
                    RequestManager.getInstance().getImageLoader().get(userPic,listener);
                }
                else
                {
                    headPortraitImage.setImageResource(R.drawable.shiwan);
                }

                // Hides the keyboard opened by the password field before the form is hidden.
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(passwordEdit.getWindowToken(), 0); //强制隐藏键盘
                userNameText.setText(JsonParser.getNickName(response));
                moneyText.setText(JsonParser.getMoney(response));
                loginLayout.setVisibility(View.GONE);
                refreshLayout.setVisibility(View.VISIBLE);
            }
            else
            {
                // Any code other than "200" clears the session id, so the next updateLoginView
                // shows the login form. The server's message is then shown.
                AppPrefs.getInstance(getActivity()).setUserSid("");
                showMsg(JsonParser.getMessage(response));
            }
            // Runs in both branches, so onRefresh can send again and the spinner stops.
            loading = false;
            refreshLayout.setRefreshing(loading);
        }
    };

    public Response.Listener<String> thirdLoginListener = new Response.Listener<String>() {
        @Override
        public void onResponse(String response) {
            handleResponse(response);
        }

        // Unlike phone login, the user fields are parsed from the nested string returned by
        // getInfo, not from the top level. This branch also stores the phone and picture, but it
        // neither changes the third-login flag nor loads the avatar.
        public void handleResponse(String response)
        {
            Logger.logError("登陆返回");
            String code = JsonParser.getCode(response);
            if(code.equals("200"))
            {
                String info =  JsonParser.getInfo(response);
                String sid = JsonParser.getSessionId(info);
                AppPrefs.getInstance(getActivity()).setUserSid(sid);
                AppPrefs.getInstance(getActivity()).setUserId(JsonParser.getUid(info));
                AppPrefs.getInstance(getActivity()).setUserSid(JsonParser.getSessionId(info));
                AppPrefs.getInstance(getActivity()).setUserName(JsonParser.getNickName(info));
                AppPrefs.getInstance(getActivity()).setBalance(JsonParser.getMoney(info));
                AppPrefs.getInstance(getActivity()).setRegistPhone(JsonParser.getPhone(info));
                AppPrefs.getInstance(getActivity()).setUserPic(JsonParser.getUserPic(info));

                // The cart sent by thirdLogin is emptied locally; cartDbHelper was set by that
                // method.
                cartDbHelper.clearGoods();

                userNameText.setText(JsonParser.getNickName(info));
                moneyText.setText(JsonParser.getMoney(info));
                loginLayout.setVisibility(View.GONE);
                refreshLayout.setVisibility(View.VISIBLE);

            }
            else
            {
                // A failure is only logged: the stored session id stays as it was and no message
                // is shown.
                Logger.logError(JsonParser.getMessage(response));
            }
            // Resets the flag in both branches, as loginListener does.
            loading = false;
            refreshLayout.setRefreshing(loading);
        }
    };

    /**
     * 打开网页
     * @param webtitle 标题
     * @param weburl 地址
     */
    public void openWebPage(String webtitle,String weburl)
    {
        // The title and URL travel as a Serializable WebInfo under the "webinfo" key of the
        // intent's extras.
        WebInfo info = new WebInfo();
        info.webtitle = webtitle;
        info.weburl = weburl;

        Intent intent = new Intent(getActivity(),WebActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("webinfo",info);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Nothing needs undoing when the tab is hidden.
     */
    @Override
    public void onHide() {

    }

    /**
     * Re-reads the session state from prefs each time the tab is shown, so the form or panel
     * matches the latest login state.
     */
    @Override
    public void onShow() {
        updateLoginView();
    }

    /**
     *
     * @param unionid unionid
     * @param type 登陆类型
     */
    public void thirdLogin(String unionid,String type)
    {
        // Mirrors login, but posts type and unionid and saves neither. Refreshes read them from
        // prefs, so they must already be stored there.
        loading = true;
        refreshLayout.setRefreshing(loading);

        // cart_info is built as in login: the JSON of all local rows, or an empty string when
        // there are none.
        Map<String,String> params = new HashMap<>();
        params.put("type", type);
        params.put("unionid", unionid);
        cartDbHelper = new CartDao(getActivity());
        List<DetailedInfo> list = cartDbHelper.getAllGoods();
        Logger.logError("本地数据库数量："+list.size());
        if(list.size()>0)
        {
            params.put("cart_info",new CartJsonBuilder(getActivity()).toJson(list).toString());
        }
        else
        {
            params.put("cart_info", "");
        }
        // Replies go to thirdLoginListener and failures to the shared errorListener.
        StringParamsRequest request = new StringParamsRequest(Request.Method.POST, "https://www.appserver.example/index.php/api/User/thirdLogin",thirdLoginListener,errorListener,params);
        request.setRetryPolicy(getRetryPolicy());
        RequestManager.getInstance().addRequest(request, this);
    }

    /**
     * Pairs with the registration in onCreateView, so the bus stops calling onEventMainThread
     * after the fragment is destroyed.
     */
    @Override
    public void onDestroy() {
        // Unregistering comes before super.onDestroy, so no event reaches the fragment during
        // teardown.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
