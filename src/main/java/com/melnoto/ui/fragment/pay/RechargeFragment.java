/*
 * Lets the user pick a recharge amount (one of five preset buttons or a typed value) and a payment
 * method, posts an order request to the server, and hands the reply either to the WeChat SDK or to
 * FenteNix.startPay. The chosen amount is passed between steps through AppPrefs.setMoney/getMoney
 * rather than a field, while the method string comes from the checked radio button's label. Every
 * server call goes through RequestManager with the inherited retry policy and errorListener, and
 * each response listener parses the JSON with JsonParser and acts only on code "200". On onStart a
 * stored WeChat success flag finishes the host activity with RESULT_OK.
 */
package com.melnoto.ui.fragment.pay;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.fentenix.interfaces.callback.IPayResultCallback;
import com.fentenix.sdk.main.FenteNix;
import com.fentenix.sdk.main.FenteNixOrderUtils;
import com.android.volley.Request;
import com.android.volley.Response;
import com.lib.android.volley.toolbox.StringParamsRequest;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.melnoto.APP;
import com.melnoto.R;
import com.melnoto.network.RequestManager;
import com.melnoto.config.Constants;
import com.melnoto.ui.base.BaseTitleFragment;
import com.melnoto.util.AppPrefs;
import com.melnoto.util.JsonParser;
import com.melnoto.util.Logger;
import com.melnoto.util.NetworkUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 充值Fragment
 */
public class RechargeFragment extends BaseTitleFragment {
    // 充值方式按钮
    private Button rechargeOneButton, rechargeTwoButton, rechargeThreeButton;
    private Button rechargeFourButton, rechargeFiveButton, payButton;
    private EditText customMoneyEdit;
    private View rootView;
    // 支付切换组和单选按钮
    private RadioGroup otherPayGroup;
    private RadioButton wechatRadio, alipayRadio;
    // 默认支付方式为微信，充值金额、返回图片
    private ImageView returnImage;
    /**
     * method holds the label of the checked payment radio button; the pay click compares it with
     * the payment_order_alipay string and the literal "微信支付", so changing either radio label
     * changes which branch runs.
     */
    private String method = "微信支付", money; // 充值金额和支付方式
    /**
     * sessionId8 is refreshed on each pay click and reused by onStart for the order query; orderId
     * starts empty, which keeps onStart from querying.
     */
    private String sessionId8, orderId = ""; //会话ID、订单ID
    /**
     * hasAmountSelected gates the pay button; isCustomAmount makes the pay click re-read the edit
     * field, because the value saved when the field was tapped can be older than what was typed
     * after.
     */
    private boolean hasAmountSelected = false, isCustomAmount = false;//判断是否选择了金额
    /**
     * Created and registered with Constants.APPID once, when the view is first built;
     * handleWxPayResponse sends the PayReq through it.
     */
    private IWXAPI wxApi;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view, SDK handle and listeners are built only on the first call; later calls return
        // the cached rootView, so the amount flags and method survive the view being shown again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.recharge_fragment, container, false);
            wxApi = WXAPIFactory.createWXAPI(getActivity(), Constants.APPID);
            wxApi.registerApp(Constants.APPID);
            init();
            // Each payment radio keeps its layout visibility unless its stored switch equals "1";
            // alipayRadio follows the aibei switch.
            String wxPayState = AppPrefs.getInstance(getActivity()).getWxPayOpen();
            AppPrefs.getInstance(getActivity()).getAliPayOpen();
            String aibeiState = AppPrefs.getInstance(getActivity()).getAibeiPayOpen();
            // 根据接口状态设置是否显示支付方式
            if (wxPayState.equals("1"))
                wechatRadio.setVisibility(View.VISIBLE);
            if (aibeiState.equals("1"))
                alipayRadio.setVisibility(View.VISIBLE);
        }
        // A View can have only one parent, so the cached rootView is detached from the container
        // it was last in before being returned; adding it to a new container while still attached
        // would throw.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null)
            parent.removeView(rootView);//重新显示
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // 判断充值成功状态，并响应用户操作
        String state = AppPrefs.getInstance(getActivity()).getWxPays();
        if (state.equals("1")) { //充值成功，关闭当前Activity
            AppPrefs.getInstance(getActivity()).setWxPays("0");
            getActivity().setResult(Activity.RESULT_OK);
            getActivity().finish();
        } else {
            // Otherwise, once an order id is known, its state is queried again with the session id
            // saved by the last pay click.
            if (!orderId.equals(""))
                queryOrderState(sessionId8);
        }

    }

    public Response.Listener<String> orderStateListener = new Response.Listener<String>() {
        @Override
        public void onResponse(String s) {
            handleOrderState(s);
        }

        //处理查询订单结果
        public void handleOrderState(String s) {
            // With code "200", any pay status other than "1" finishes the host activity; a non-200
            // reply or a status of "1" leaves the screen open.
            if (JsonParser.getCode(s).equals("200")) {
                String payStatus = JsonParser.getPayStatus(s);
                if (!payStatus.equals("1")) { //支付状态不为1时，关闭当前界面
                    getActivity().finish();
                }
            }
        }
    };

    //查询订单状态
    public void queryOrderState(String sid) {
        // Posts session_id, the current orderId and type "0"; the reply goes to orderStateListener
        // and failures to the inherited errorListener.
        Logger.logError("参数："+orderId);
        Map<String, String> params = new HashMap<>();
        params.put("session_id", sid);
        params.put("id", orderId);
        params.put("type", "0");
        StringParamsRequest request = new StringParamsRequest(
                Request.Method.POST, "https://www.shop.example/index.php/api/Order/query_state_by_id",
                orderStateListener, errorListener, params);
        request.setRetryPolicy(getRetryPolicy());
        RequestManager.getInstance().addRequest(request, this);
    }

    //初始化界面控件和设置监听
    public void init() {

        // Must run after rootView is inflated, since every lookup goes through it; all eight
        // clickable views share buttonClickListener, which dispatches on view id.
        rechargeOneButton = (Button) rootView.findViewById(R.id.btn_recharge_one);
        rechargeTwoButton = (Button) rootView.findViewById(R.id.btn_recharge_two);
        rechargeThreeButton = (Button) rootView.findViewById(R.id.btn_recharge_three);
        rechargeFourButton = (Button) rootView.findViewById(R.id.btn_recharge_four);
        rechargeFiveButton = (Button) rootView.findViewById(R.id.btn_recharge_five);
        customMoneyEdit = (EditText) rootView.findViewById(R.id.et_recharge_six);
        payButton = (Button) rootView.findViewById(R.id.btn_recharge_pay);
        otherPayGroup = (RadioGroup) rootView.findViewById(R.id.rg_recharge_other);
        returnImage = (ImageView) rootView.findViewById(R.id.iv_recharge_return);
        wechatRadio = (RadioButton) rootView.findViewById(R.id.rb_payment_wechat);
        alipayRadio = (RadioButton) rootView.findViewById(R.id.rb_payment_alipay);
        rechargeOneButton.setOnClickListener(buttonClickListener);
        rechargeTwoButton.setOnClickListener(buttonClickListener);
        rechargeThreeButton.setOnClickListener(buttonClickListener);
        rechargeFourButton.setOnClickListener(buttonClickListener);
        rechargeFiveButton.setOnClickListener(buttonClickListener);
        // The amount field is marked as selected only through a click event on it, like the preset
        // buttons.
        customMoneyEdit.setOnClickListener(buttonClickListener);
        payButton.setOnClickListener(buttonClickListener);
        returnImage.setOnClickListener(buttonClickListener);

        otherPayGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The checkedId argument is replaced by the group's current checked id, and that
                // button's label becomes method; checking a radio labelled "微信支付" makes the pay
                // click take the WeChat branch.
                checkedId = group.getCheckedRadioButtonId();
                RadioButton radioButton = (RadioButton) rootView.findViewById(checkedId);
                method = radioButton.getText().toString();
            }
        });
    }

    // 点击事件监听
    public View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_recharge_return: // 返回
                    getActivity().onBackPressed();
                    break;
                // Each preset case marks an amount as chosen, clears the custom flag, highlights
                // its own button with btn_recharge_check while resetting the other four buttons
                // and the edit field to btn_recharge, and saves its own label text as the amount
                // in AppPrefs.
                case R.id.btn_recharge_one: // 充值金额按钮
                    hasAmountSelected = true;
                    isCustomAmount = false;
                    rechargeOneButton.setBackgroundResource(R.drawable.btn_recharge_check);
                    rechargeTwoButton.setBackgroundResource(R.drawable.btn_recharge);
                    rechargeThreeButton.setBackgroundResource(R.drawable.btn_recharge);
                    rechargeFourButton.setBackgroundResource(R.drawable.btn_recharge);
                    rechargeFiveButton.setBackgroundResource(R.drawable.btn_recharge);
                    customMoneyEdit.setBackgroundResource(R.drawable.btn_recharge);
                    AppPrefs.getInstance(getActivity()).setMoney(rechargeOneButton.getText().toString());

                    break;
                case R.id.btn_recharge_two: // 同上
                    hasAmountSelected = true;
                    isCustomAmount = false;
                    rechargeTwoButton.setBackgroundResource(R.drawable.btn_recharge_check);
                    rechargeOneButton.setBackgroundResource(R.drawable.btn_recharge);
                    rechargeThreeButton.setBackgroundResource(R.drawable.btn_recharge);
                    rechargeFourButton.setBackgroundResource(R.drawable.btn_recharge);
                    rechargeFiveButton.setBackgroundResource(R.drawable.btn_recharge);
                    customMoneyEdit.setBackgroundResource(R.drawable.btn_recharge);
                    AppPrefs.getInstance(getActivity()).setMoney(rechargeTwoButton.getText().toString());

                    break;
                case R.id.btn_recharge_three: // 同上
                    hasAmountSelected = true;
                    isCustomAmount = false;
                    rechargeThreeButton.setBackgroundResource(R.drawable.btn_recharge_check);
                    rechargeTwoButton.setBackgroundResource(R.drawable.btn_recharge);
                    rechargeOneButton.setBackgroundResource(R.drawable.btn_recharge);
                    rechargeFourButton.setBackgroundResource(R.drawable.btn_recharge);
                    rechargeFiveButton.setBackgroundResource(R.drawable.btn_recharge);
                    customMoneyEdit.setBackgroundResource(R.drawable.btn_recharge);
                    AppPrefs.getInstance(getActivity()).setMoney(rechargeThreeButton.getText().toString());

                    break;
                case R.id.btn_recharge_four: // 同上
                    hasAmountSelected = true;
                    isCustomAmount = false;
                    rechargeFourButton.setBackgroundResource(R.drawable.btn_recharge_check);
                    rechargeTwoButton.setBackgroundResource(R.drawable.btn_recharge);
                    rechargeOneButton.setBackgroundResource(R.drawable.btn_recharge);
                    rechargeThreeButton.setBackgroundResource(R.drawable.btn_recharge);
                    rechargeFiveButton.setBackgroundResource(R.drawable.btn_recharge);
                    customMoneyEdit.setBackgroundResource(R.drawable.btn_recharge);
                    AppPrefs.getInstance(getActivity()).setMoney(rechargeFourButton.getText().toString());

                    break;
                case R.id.btn_recharge_five: // 同上
                    hasAmountSelected = true;
                    isCustomAmount = false;
                    rechargeFiveButton.setBackgroundResource(R.drawable.btn_recharge_check);
                    rechargeTwoButton.setBackgroundResource(R.drawable.btn_recharge);
                    rechargeOneButton.setBackgroundResource(R.drawable.btn_recharge);
                    rechargeThreeButton.setBackgroundResource(R.drawable.btn_recharge);
                    rechargeFourButton.setBackgroundResource(R.drawable.btn_recharge);
                    customMoneyEdit.setBackgroundResource(R.drawable.btn_recharge);
                    AppPrefs.getInstance(getActivity()).setMoney(rechargeFiveButton.getText().toString());

                    break;
                // Tapping the field saves whatever text it holds at that moment, which may still
                // be empty; the pay branch reads the field again because isCustomAmount is now
                // true.
                case R.id.et_recharge_six: // 自定义充值金额
                    hasAmountSelected = true;
                    isCustomAmount = true;
                    customMoneyEdit.setBackgroundResource(R.drawable.btn_recharge_check);
                    rechargeTwoButton.setBackgroundResource(R.drawable.btn_recharge);
                    rechargeOneButton.setBackgroundResource(R.drawable.btn_recharge);
                    rechargeThreeButton.setBackgroundResource(R.drawable.btn_recharge);
                    rechargeFourButton.setBackgroundResource(R.drawable.btn_recharge);
                    rechargeFiveButton.setBackgroundResource(R.drawable.btn_recharge);
                    AppPrefs.getInstance(getActivity()).setMoney(customMoneyEdit.getText().toString());
                    break;
                case R.id.btn_recharge_pay: // 支付按钮
                    // The amount comes from AppPrefs unless the custom field is active, in which
                    // case the field's current text wins and is saved back. Example: tap a preset
                    // labelled "50", then pay, and money is "50"; tap the field, type "30", pay,
                    // and money is "30". An empty custom field gives the same message as no
                    // selection.
                    if (hasAmountSelected) {
                        sessionId8 = AppPrefs.getInstance(getActivity()).getUserSid();
                        String uid = AppPrefs.getInstance(getActivity()).getUserId();
                        money = AppPrefs.getInstance(getActivity()).getMoney();
                        if (isCustomAmount) {
                            money = customMoneyEdit.getText().toString();
                            AppPrefs.getInstance(getActivity()).setMoney(money);
                        }
                        // A method matching neither the alipay string nor "微信支付" sends nothing and
                        // shows no message. Only the WeChat branch checks connectivity before
                        // posting.
                        if (!money.equals("")) {
                            // 判断充值方式
                            if (method.equals(getActivity().getResources().getString(R.string.payment_order_alipay)))
                                startAlipay(uid, sessionId8, money); //打开支付宝支付
                            else if (method.equals("微信支付"))
                                if (NetworkUtil.isNetworkAvailable(getActivity()))
                                    startWxPay(uid, sessionId8, money);//打开微信支付
                                else {
                                    showMsg(getResources().getString(R.string.general_wx));
                                }
                        } else {
                            showMsg("请选择要充值的金额！");
                        }
                    } else {
                        showMsg("请选择要充值的金额！");
                    }
                    break;
            }
        }
    };

    //启动微信支付
    public void startWxPay(String uid, String sid, String money) {
        // Shows a progress dialog that handleWxPayResponse closes, then posts the session, user,
        // amount, platform, package name and pay_type "swiftpass" to the WeChat charge endpoint.
        showProgress(getResources().getString(R.string.general_load), true);
        Logger.logError("微信支付信息：" + uid + "  " + money);
        Map<String, String> params = new HashMap<>();
        params.put("session_id", sid);//会话ID
        params.put("uid", uid);       //用户ID编号
        params.put("money", money);   //充值金额
        params.put("origin", "Android"); //终端类型
        params.put("package_name", APP.packageName); //应用包名
        params.put("pay_type", "swiftpass"); //支付方式
        StringParamsRequest request = new StringParamsRequest(
                Request.Method.POST, "https://www.shop.example/index.php/api/Order/wxpayCharge",
                wxPayListener, errorListener, params);
        request.setRetryPolicy(getRetryPolicy());
        RequestManager.getInstance().addRequest(request, this);
    }

    // 微信支付回调监听
    public Response.Listener<String> wxPayListener = new Response.Listener<String>() {
        @Override
        public void onResponse(String s) {
            handleWxPayResponse(s);
        }

        //处理微信支付服务器返回结果
        public void handleWxPayResponse(String s) {
            // On code "200", setWxType("0") is stored and the PayReq is filled from APP's static
            // fields right after JsonParser.parsePayParams runs on the reply, then handed to the
            // WeChat app through wxApi. packageValue "Sign=WXPay" is the fixed value the WeChat
            // SDK uses for app payments. Any other code shows the server's message.
            Logger.logError("微信支付：" + s);
            dismissProgress();
            if (JsonParser.getCode(s).equals("200")) {
                AppPrefs.getInstance(APP.appContext).setWxType("0");
                JsonParser.parsePayParams(s);
                dismissProgress();
                PayReq req = new PayReq();
                req.appId = Constants.APPID;
                req.partnerId = APP.partnerId;
                req.prepayId = APP.prepayId;
                req.nonceStr = APP.nonceStr;
                req.timeStamp = APP.timeStamp;
                req.packageValue = "Sign=WXPay";
                req.sign = APP.sign;
                wxApi.sendReq(req);
            } else {
                dismissProgress();
                showMsg(JsonParser.getMessage(s));
            }
        }
    };

    //启动支付宝支付
    public void startAlipay(String uid, String sid, String money) {
        // Same request shape as startWxPay but without package_name and with pay_type "aipay"; the
        // reply goes to alipayListener.
        showProgress(getResources().getString(R.string.general_load), true);
        // 支付宝支付信息
        Map<String, String> params = new HashMap<>();
        params.put("session_id", sid);//会话ID
        params.put("uid", uid);//用户ID编号
        params.put("money", money);//充值金额
        params.put("origin", "Android");//终端类型
        params.put("pay_type", "aipay");//支付方式
        StringParamsRequest request = new StringParamsRequest(
                Request.Method.POST, "https://www.shop.example/index.php/api/ORDER/AIPAYCHARGE",
                alipayListener, errorListener, params);
        request.setRetryPolicy(getRetryPolicy());
        RequestManager.getInstance().addRequest(request, this);
    }

    // 支付宝支付回调监听
    public Response.Listener<String> alipayListener = new Response.Listener<String>() {
        @Override
        public void onResponse(String s) {
            handleAlipayResponse(s);
        }

        //处理支付宝支付服务器返回结果
        public void handleAlipayResponse(String s) {
            // The progress dialog closes only after startFenteNix has been called; any other code
            // closes it and shows the server's message instead.
            Logger.logError("充值：" + s);
            if (JsonParser.getCode(s).equals("200")) {
                // The info field is passed straight to FenteNix.startPay as its order argument.
                String payInfos = JsonParser.getInfo(s); //获取支付信息
                startFenteNix(getActivity(), payInfos);
                dismissProgress();
            } else {
                dismissProgress();
                showMsg(JsonParser.getMessage(s));
            }
        }
    };

    //调用爱贝支付宝支付界面
    public void startFenteNix(Activity context, String orderid) {
        // The outcome of the pay screen is reported through payResultCallback with a result code,
        // signature and info text.
        FenteNix.startPay(context, orderid, payResultCallback);
    }

    // 爱贝支付回调监听
    IPayResultCallback payResultCallback = new IPayResultCallback() {
        @Override
        public void onPayResult(int resultCode, String signValue, String resultInfo) {
            // Code 0 counts as success only when the signature checks out against
            // FENTENIX_PUBLIC_KEY; a failed check shows nothing. Code 4 only reports that an order
            // was placed.
            switch (resultCode) {
                case 0:
                    boolean payState = FenteNixOrderUtils.checkPayResult(signValue, Constants.feedbackUrl);
                    if (payState)
                        showMsg("支付成功");
                    break;
                case 4:
                    showMsg("成功下单");
                    break;
                // Any other code shows the SDK's resultInfo text as is.
                default:
                    showMsg(resultInfo);
                    break;
            }
            // Every result, whatever its code, is also logged with its signature and info.
            Log.d("PAY", "requestCode:" + resultCode + ",signvalue:" + signValue + ","
                    + "resultInfo:" + resultInfo);
        }
    };
}
