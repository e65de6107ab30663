/*
 * Runs the order payment screen: it shows an order's total and the account balance, lets the user
 * pay from the balance alone, from the balance plus an outside channel, or from an outside channel
 * alone, and sends the matching POST request. init reads the order passed in through the fragment
 * arguments and sets the two flags balanceCoversAll and mixedPayment, which the balance checkbox
 * listener updates and the pay button reads to choose a request. Each request's listener handles
 * the server reply: the WeChat reply is turned into a PayReq, the other channel's reply starts its
 * SDK with a transaction id, and the balance reply closes the screen. onStart either finishes the
 * activity based on a stored flag or asks the server for the order's state.
 */
package com.melnoto.ui.fragment.pay;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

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
import com.melnoto.config.EventMessage;
import com.melnoto.model.OrderPayInfo;
import com.melnoto.ui.base.BaseTitleFragment;
import com.melnoto.util.AppPrefs;
import com.melnoto.util.CountdownView;
import com.melnoto.util.JsonParser;
import com.melnoto.util.Logger;
import com.melnoto.util.NetworkUtil;

import de.greenrobot.event.EventBus;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

public class PaymentOrderFragment extends BaseTitleFragment {

    /**
     * The chosen outside channel, set from the checked radio button's text; it starts as the
     * WeChat label, so that channel is used if the user never touches the group.
     */
    private String method = "微信支付";
    private OrderPayInfo paymentInfo;
    /**
     * Inflated once and reused, so init and the SDK registration run only on the first
     * onCreateView.
     */
    private View rootView; // 缓存Fragment view
    private String sessionId7;
    private TextView moneyText;
    private TextView balanceText;
    private TextView finalMoneyText;
    private CheckBox balanceCheck;
    private TextView orderNoText;
    private CountdownView countdownView;
    private Button payButton;
    private RadioButton wechatRadio;
    private RadioButton alipayRadio;
    private ImageView returnButton;
    private ImageView arrowImage;
    private RadioGroup otherPayGroup;
    private RelativeLayout paidLayout;
    private RelativeLayout orderNoLayout;
    private RadioButton selectedPayRadio;
    private boolean arrowExpanded = false;
    /**
     * balanceCoversAll means the balance alone pays; mixedPayment means the balance plus an
     * outside channel pays; both false means the outside channel pays the full total.
     */
    private boolean balanceCoversAll = false;
    private boolean mixedPayment = false;
    private Double totalPrice;

    /**
     * Read from paymentInfo.money and shown as the account balance; it is compared with totalPrice
     * to pick the payment mode.
     */
    private Double orderMoney;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // paymentInfo must come in under the "payment" key, since init dereferences it without a
        // null check.
        Bundle bundle = getArguments();
        if (bundle != null) {
            paymentInfo = (OrderPayInfo) bundle.getSerializable("payment");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.payment_order_fragment, container, false);
            // Created before init so wxApi is ready by the time a WeChat signing reply arrives in
            // wechatPayListener.
            wxApi = WXAPIFactory.createWXAPI(getActivity(), Constants.APPID); //注册微信

            wxApi.registerApp(Constants.APPID);
            init();

            //获取用户信息
            sessionId7 = AppPrefs.getInstance(getActivity()).getUserSid();
            // Each channel's radio button is shown only when its stored switch equals "1"; any
            // other value leaves the button's visibility as the layout sets it.
            String weChatSwitch = AppPrefs.getInstance(getActivity()).getWxPayOpen();
            String aliPaySwitch = AppPrefs.getInstance(getActivity()).getAibeiPayOpen();
            if (weChatSwitch.equals("1")) {
                wechatRadio.setVisibility(View.VISIBLE);
            }
            if (aliPaySwitch.equals("1")) {
                alipayRadio.setVisibility(View.VISIBLE);
            }
        }
        //缓存的rootView需要判断是否已经被加过parent, 如果有parent需要从parent删除，要不然会发生这个rootview已经有parent的错误。
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    public void init() {
        payButton = (Button) rootView.findViewById(R.id.btn_payment_pay); // 去支付；
        otherPayGroup = (RadioGroup) rootView.findViewById(R.id.rg_payment_other);
        wechatRadio = (RadioButton) rootView.findViewById(R.id.rb_payment_wechat);
        alipayRadio = (RadioButton) rootView.findViewById(R.id.rb_payment_alipay);
        returnButton = (ImageView) rootView.findViewById(R.id.iv_payment_return);
        arrowImage = (ImageView) rootView.findViewById(R.id.iv_payment_arrow);
        countdownView = (CountdownView) rootView.findViewById(R.id.cv_pay_countdown);
        moneyText = (TextView) rootView.findViewById(R.id.tv_pay_money);
        balanceText = (TextView) rootView.findViewById(R.id.tv_payment_account_balance);
        finalMoneyText = (TextView) rootView.findViewById(R.id.tv_payment_final_money);
        orderNoText = (TextView) rootView.findViewById(R.id.tv_payment_order_no);
        balanceCheck = (CheckBox) rootView.findViewById(R.id.cb_payment_balance);
        paidLayout = (RelativeLayout) rootView.findViewById(R.id.rl_payment_order_paid);
        orderNoLayout = (RelativeLayout) rootView.findViewById(R.id.rl_payment_order_no);
        // The order number is placed in orderNoLayout, which stays hidden until the paid row is
        // tapped.
        orderNoText.setText(getString(R.string.payment_orderno, paymentInfo.order_num));
        // 1000 * 60 * 30 = 1,800,000 ms, a thirty-minute countdown.
        countdownView.start((long) 1000 * 60 * 30);   // 30分钟

        orderMoney = Double.valueOf(paymentInfo.money);
        // "#.##" keeps at most two decimals and drops trailing zeros, so 30.0 shows as "30" and
        // 29.5 as "29.5"; moneyText instead appends totalPrice to "", so a total of 50 shows as
        // "50.0".
        final DecimalFormat df = new DecimalFormat("#.##");
        totalPrice = (double) paymentInfo.total_pice;
        // Example: total 50 and balance 80 take this branch; balance 0 takes the single-channel
        // branch with 50 due; balance 20 takes the mixed branch with 30 shown as due.
        if (orderMoney >= totalPrice) { // 余额足够
            balanceCoversAll = true;
            // These setChecked calls run before the checkbox listener is attached, so they do not
            // fire it; the flags are set by hand in each branch instead.
            balanceCheck.setChecked(true);
            balanceCheck.setEnabled(true);
            moneyText.setText(getString(R.string.confirm_order_total_money, totalPrice + ""));
            balanceText.setText(getString(R.string.payment_order_account_balance, df.format(orderMoney)));
            finalMoneyText.setVisibility(View.GONE);
            otherPayGroup.setVisibility(View.GONE);
        } else {// 余额为0 单独支付
            if (orderMoney == 0) {
                balanceCoversAll = false;
                mixedPayment = false;
                balanceCheck.setChecked(false);
                balanceCheck.setEnabled(false);
                moneyText.setText(getString(R.string.confirm_order_total_money, totalPrice + ""));
                balanceText.setText(getString(R.string.payment_order_account_balance, df.format(orderMoney)));
                finalMoneyText.setText(getString(R.string.confirm_order_total_money, df.format(totalPrice - orderMoney)));

            } else {//余额不足 混合支付
                balanceCoversAll = false;
                mixedPayment = true;
                balanceCheck.setChecked(true);
                moneyText.setText(getString(R.string.confirm_order_total_money, totalPrice + ""));
                balanceText.setText(getString(R.string.payment_order_account_balance, df.format(orderMoney)));
                finalMoneyText.setText(getString(R.string.confirm_order_total_money, df.format(totalPrice - orderMoney)));
            }
        }
        returnButton.setOnClickListener(clickListener);
        payButton.setOnClickListener(clickListener);
        paidLayout.setOnClickListener(clickListener);
        // Checking the box recomputes the mode from the balance, and unchecking it always switches
        // to paying the full total from the outside channel.
        balanceCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // The difference is formatted before the branch, but it is only visible in the
                    // mixed case, because the covers-all case hides finalMoneyText.
                    finalMoneyText.setText(getString(R.string.confirm_order_total_money, df.format(totalPrice - orderMoney)));
                    // Example: balance 80, total 50 gives 30 ≥ 0, so the balance pays all and the
                    // channel choices hide; balance 20 gives -30, so mixed payment shows 30 due.
                    if (orderMoney - totalPrice >= 0) {
                        Logger.logError("余额");
                        balanceCoversAll = true;
                        mixedPayment = false;
                        finalMoneyText.setVisibility(View.GONE);
                        otherPayGroup.setVisibility(View.GONE);
                    } else {
                        Logger.logError("一起");
                        balanceCoversAll = false;
                        mixedPayment = true;
                        finalMoneyText.setVisibility(View.VISIBLE);
                        otherPayGroup.setVisibility(View.VISIBLE);
                    }
                } else {
                    Logger.logError("一起");
                    balanceCoversAll = false;
                    mixedPayment = false;
                    // With the balance unchecked, the amount due is the whole total, for example
                    // 50 rather than 30.
                    finalMoneyText.setText(getString(R.string.confirm_order_total_money, df.format(totalPrice)));
                    finalMoneyText.setVisibility(View.VISIBLE);
                    otherPayGroup.setVisibility(View.VISIBLE);
                }
            }
        });
        otherPayGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {// 其他支付
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                int radioId = group.getCheckedRadioButtonId();
                // The checked button is looked up in rootView by the group's current id, and its
                // visible text becomes method, which the pay button later compares with the
                // channel labels.
                selectedPayRadio = (RadioButton) rootView.findViewById(radioId);

                Logger.logError(" 支付方式：" + selectedPayRadio.getText().toString());
                method = selectedPayRadio.getText().toString();
            }
        });
    }

    /**
     * One listener serves the back icon, the paid row and the pay button, and picks the action by
     * view id.
     */
    public View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.iv_payment_return: // 返回
                    showGiveUpDialog();
                    break;
                case R.id.rl_payment_order_paid:
                    // Each tap flips arrowExpanded, swapping the arrow drawable and showing or
                    // hiding the order number row.
                    if (arrowExpanded) {// 展开
                        arrowImage.setBackgroundResource(R.drawable.lower_arrow);
                        orderNoLayout.setVisibility(View.GONE);
                        arrowExpanded = false;
                    } else if (!arrowExpanded) {// 闭合；
                        arrowImage.setBackgroundResource(R.drawable.up_arrow);
                        orderNoLayout.setVisibility(View.VISIBLE);
                        arrowExpanded = true;
                    }
                    break;
                case R.id.btn_payment_pay: // 去支付
                    Logger.logError("MEthod: " + method + "  " + balanceCoversAll + "  " + mixedPayment);

                    // 如果余额不够，需要支付；
                    if (!balanceCoversAll) {
                        if (method.equals(getActivity().getResources().getString(R.string.payment_order_alipay))) { // (爱贝)支付宝支付
                            requestAlipay(sessionId7);
                        } else if (method.equals("微信支付")) { // 微信支付
                            // The network check runs only on the WeChat path; the other channel
                            // sends its request without it.
                            if (NetworkUtil.isNetworkAvailable(getActivity())) {
                                requestWechatPay(sessionId7);
                            } else {
                                showMsg(getResources().getString(R.string.general_ali));
                            }
                        }
                    } else {
                        payWithBalance();
                    }
                    break;
            }
        }

    };

    public void payWithBalance() {
        // The progress dialog is shown with false here, while the outside-channel requests pass
        // true.
        showProgress(getResources().getString(R.string.general_load), false);
        final String id = AppPrefs.getInstance(getActivity()).getUserId();
        final String sid = AppPrefs.getInstance(getActivity()).getUserSid();
        Logger.logError("订单号：" + paymentInfo.order_num);
        Map<String, String> params = new HashMap<String, String>();
        params.put("uid", id);
        params.put("session_id", sid);
        // The balance request sends order_id, as does the other channel's request, while the
        // WeChat request sends order_num.
        params.put("order_id", paymentInfo.order_id);
        StringParamsRequest paramsRequest = new StringParamsRequest(Request.Method.POST, "https://www.mall.example/index.php/api/Order/personalPay", balancePayListener, errorListener, params);
        paramsRequest.setRetryPolicy(getRetryPolicy());
        RequestManager.getInstance().addRequest(paramsRequest, this);
    }

    public Response.Listener<String> balancePayListener = new Response.Listener<String>() {
        @Override
        public void onResponse(String s) {
            Logger.logError("余额支付：" + s);
            // Each branch dismisses the progress dialog; on code "200" it posts EventMessage("1")
            // on the EventBus and leaves the screen through onBackPressed.
            if (JsonParser.getCode(s).equals("200")) {
                dismissProgress();
                EventBus.getDefault().post(new EventMessage("1"));
                getActivity().onBackPressed();
            } else {
                dismissProgress();
                showMsg(JsonParser.getMessage(s));
            }
        }
    };

    public Response.Listener<String> wechatPayListener = new Response.Listener<String>() {
        @Override
        public void onResponse(String s) {
            // dismissProgress runs once before the code check and again in the success branch.
            dismissProgress();
            Logger.logError("微信支付：" + s);
            if (JsonParser.getCode(s).equals("200")) {
                AppPrefs.getInstance(APP.context).setWxType("0");
                JsonParser.parsePayParams(s);

                dismissProgress();

                // Apart from the app id and the fixed "Sign=WXPay" package value, the PayReq
                // fields are read from APP after parsePayParams(s) runs on this reply, and sendReq
                // hands the request to the WeChat app.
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
                showMsg(JsonParser.getMessage(s));
            }
        }
    };

    public Response.Listener<String> alipayListener = new Response.Listener<String>() {
        @Override
        public void onResponse(String s) {
            dismissProgress();
            Logger.logError("爱贝支付1：" + s);
            if (JsonParser.getCode(s).equals("200")) {
                //开始支付
                String transid = JsonParser.getInfo(s);
                Logger.logError("爱呗支付：" + transid);
                startFenteNix(getActivity(), transid);
            } else {
                showMsg(JsonParser.getMessage(s));
            }
        }
    };

    //回调接口获取支付结果
    IPayResultCallback payResultCallback = new IPayResultCallback() {

        @Override
        public void onPayResult(int resultCode, String signvalue, String resultInfo) {
            // Code 0 shows success only when checkPayResult accepts signvalue with
            // Constants.feedbackUrl, code 4 shows the placed-order message, and any other code
            // shows resultInfo; every result is logged afterwards.
            switch (resultCode) {
                case 0:
                    if (FenteNixOrderUtils.checkPayResult(signvalue, Constants.feedbackUrl)) {
                        showMsg("支付成功");
                    }
                    break;
                case 4:
                    showMsg("成功下单");
                    break;
                default:
                    showMsg(resultInfo);
                    break;
            }
            Log.d("PAY", "requestCode:" + resultCode + ",signvalue:" + signvalue + ",resultInfo:" + resultInfo);
        }
    };

    public void requestWechatPay(String sid) {
        showProgress(getResources().getString(R.string.general_load), true);
        Map<String, String> params = new HashMap<String, String>();
        params.put("session_id", sid);
        params.put("order_id", paymentInfo.order_num);
        params.put("origin", "Android");
        params.put("package_name", APP.packageName);
        // ali_balance is "1" only in mixed mode, so the server is told whether to take the balance
        // as well; the other channel uses aipay_balance the same way.
        if (mixedPayment) {
            Logger.logError("s1");
            params.put("ali_balance", "1");
        } else {
            Logger.logError("s2");
            params.put("ali_balance", "0");
        }
        StringParamsRequest paramsRequest = new StringParamsRequest(Request.Method.POST, "https://www.mall.example/index.php/api/Order/wxpaySign", wechatPayListener, errorListener, params);
        paramsRequest.setRetryPolicy(getRetryPolicy());
        RequestManager.getInstance().addRequest(paramsRequest, this);
    }

    public void requestAlipay(String sid) {
        showProgress(getResources().getString(R.string.general_load), true);
        Map<String, String> params = new HashMap<String, String>();
        params.put("session_id", sid);
        params.put("order_id", paymentInfo.order_id);
        params.put("pay_type", "aipay");
        params.put("origin", "Android");
        if (mixedPayment) {// 余额一起支付
            Logger.logError("余额一起支付");
            params.put("aipay_balance", "1");
        } else {
            params.put("aipay_balance", "0");
        }

        StringParamsRequest paramsRequest = new StringParamsRequest(Request.Method.POST, "https://www.mall.example/index.php/api/order/AipayOrder", alipayListener, errorListener, params);
        paramsRequest.setRetryPolicy(getRetryPolicy());
        RequestManager.getInstance().addRequest(paramsRequest, this);
    }

    public void showGiveUpDialog() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
        dialogBuilder.setTitle(R.string.payment_give_up);
        // Not cancelable, so back or an outside tap cannot dismiss it; only a button closes it.
        dialogBuilder.setCancelable(false);
        // The positive button, labelled with dialog_cancel, only closes the dialog, while the
        // negative button, labelled with dialog_determine, leaves the screen.
        dialogBuilder.setPositiveButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        dialogBuilder.setNegativeButton(R.string.dialog_determine, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                PaymentOrderFragment.this.getActivity().onBackPressed();
            }
        });

        dialogBuilder.show();
    }

    public void startFenteNix(Activity activity, String transid) {
        // The transaction id from alipayListener goes to the SDK, and the outcome comes back
        // through payResultCallback.
        FenteNix.startPay(activity, transid, payResultCallback);
    }

    /**
     * Assigned in onCreateView and used only by wechatPayListener.
     */
    private IWXAPI wxApi;

    @Override
    public void onStart() {
        super.onStart();
        // A stored WeChat flag of "1" is reset to "0" before the activity finishes, so the next
        // start does not finish again; any other value sends an order state query.
        if (AppPrefs.getInstance(getActivity()).getWxPays().equals("1")) { // 微信支付
            AppPrefs.getInstance(getActivity()).setWxPays("0");
            getActivity().finish();
        } else {
            // onStart follows onCreateView in the fragment lifecycle, so sessionId7 has been read
            // by the time this query runs.
            queryOrderState(sessionId7);
        }
    }

    public void queryOrderState(String sid) {
        Logger.logError("参数：" + paymentInfo.order_id);
        Map<String, String> params = new HashMap<String, String>();
        params.put("session_id", sid);
        params.put("id", paymentInfo.order_id);
        // The state query sends the order's id with a fixed type of "1".
        params.put("type", "1");
        StringParamsRequest paramsRequest = new StringParamsRequest(Request.Method.POST, "https://www.mall.example/index.php/api/Order/query_state_by_id", webPayListener, errorListener, params);
        paramsRequest.setRetryPolicy(getRetryPolicy());
        RequestManager.getInstance().addRequest(paramsRequest, this);
    }

    public Response.Listener<String> webPayListener = new Response.Listener<String>() {
        @Override
        public void onResponse(String s) {
            Logger.logError("网页支付：" + s);
            // The activity finishes only when the reply code is "200" and the pay status is
            // anything other than "1"; any other reply leaves the screen open.
            if (JsonParser.getCode(s).equals("200")) {
                if (!JsonParser.getPayStatus(s).equals("1")) {
                    getActivity().finish();
                }
            }
        }
    };
}
