/*
 * Shows one won prize and walks it through delivery. It reads a WinningRecord from the arguments,
 * fills the header views, and posts to a prize-info endpoint. The status that endpoint returns
 * decides which address, logistics and receipt sections appear. The address to ship to comes
 * either from the server's default or from NewAddAddessActivity. A successful address confirmation
 * or receipt confirmation both reload the prize info, so the screen moves to the next status. The
 * fields winningRecord, uid, sessionId, address and timeFormatter are shared by view setup, click
 * handling and the response listeners.
 */
package com.melnoto.ui.fragment.other;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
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
import com.melnoto.config.Constants;
import com.melnoto.network.RequestManager;
import com.melnoto.model.Address;
import com.melnoto.model.OrderInfo;
import com.melnoto.model.RegionInfo;
import com.melnoto.model.WinningRecord;
import com.melnoto.ui.activity.NewAddAddessActivity;
import com.melnoto.ui.base.BaseTitleFragment;
import com.melnoto.util.AppPrefs;
import com.melnoto.util.JsonParser;
import com.melnoto.util.Logger;
import com.melnoto.util.TimeFormatter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps its inflated layout in rootView across onCreateView calls, so view references and fetched
 * state outlive a recreated fragment view.
 */
public class WinningDetailedFragment extends BaseTitleFragment {

    /**
     * 订单信息记录
     */
    private List<OrderInfo> records = new ArrayList<>();
    /**
     * 布局投
     */
    private View rootView;
    /**
     * Tags the address-picking activity launch. onActivityResult's parameter has the same name, so
     * that method compares against this.requestCode.
     */
    private final int requestCode = 1;
    /**
     * 地址信息
     */
    private Address address;
    /**
     * 物流信息
     */
    private RegionInfo logistics;
    /**
     * An empty string means the server has no default address, which switches status 1 to showing
     * the add-address button.
     */
    private String defaultAddressId;
    /**
     * Read from AppPrefs when the view is first built, and reused by every request, including
     * reloads from the response listeners.
     */
    private String sessionId;
    private String uid;
    /**
     * 商品名称
     */
    private TextView commodityNameView;
    /**
     * 用户名称
     */
    private TextView usernameView;
    /**
     * 用户手机
     */
    private TextView addressPhoneView;
    /**
     * 用户地址
     */
    private TextView addressView;
    /**
     * 物流公司
     */
    private TextView logisticsCompanyView;
    /**
     * 运单号
     */
    private TextView waybillView;
    /**
     * 商品时间
     */
    private TextView commodityTimeView;
    /**
     * 地址时间
     */
    private TextView addressTimeView;
    /**
     * 派发时间
     */
    private TextView dividendTimeView;
    /**
     * 收获时间
     */
    private TextView harvestTimeView;
    /**
     * 状态
     */
    private String status;
    private TextView addressNameView;
    private TextView addressPhonesView;
    private TextView addressDefaultView;
    /**
     * 签收
     */
    private TextView signView;
    private Button newAddressButton;
    private Button confirmAddressButton;
    private Button otherButton;
    private Button confirmTakeButton;
    /**
     * Taken from the "confirmation" argument and dereferenced throughout, so the fragment must be
     * created with that argument.
     */
    private WinningRecord winningRecord;
    private TextView confirmNameView;
    private TextView passengersView;
    private TextView luckyNumberView;
    private TextView periodView;
    private TextView announceView;
    private TextView periodNoView;
    private ImageView commodityImageView;
    /**
     * Created in onCreateView and used by the prize-info handler for every step time.
     */
    private TimeFormatter timeFormatter;
    private LinearLayout addressLayout;
    private LinearLayout logisticsLayout;
    private ImageView backButton;
    private RelativeLayout confirmAddressLayout;
    private View dividerView;

    /**
     * Reads the arguments before onCreateView runs, because onCreateView immediately uses
     * winningRecord.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            winningRecord = (WinningRecord) bundle.getSerializable("confirmation");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflating and loading only when rootView is null means a recreated view reuses the
        // existing layout and does not fire the prize-info request again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.winning_confirm_fragment, container, false);
            // init must run before anything below touches the view fields.
            init();
            uid = AppPrefs.getInstance(getActivity()).getUserId();
            sessionId = AppPrefs.getInstance(getActivity()).getUserSid();

            Logger.logError("期号： " + winningRecord.commoditynperid + "  " + uid);
            // The request is asynchronous; the section visibility is set later by
            // prizeInfoListener.
            loadPrizeInfo(uid, sessionId);

            String imgUrl = winningRecord.commodityImg;
            // An empty URL skips the network and shows the watch drawable directly. The listener
            // also uses that drawable as both placeholder and error image.
            if (!imgUrl.equals("")) {
                ImageLoader.ImageListener listener = ImageLoader.getImageListener(commodityImageView, R.drawable.watch, R.drawable.watch);
                RequestManager.getInstance().getImageLoader().get(imgUrl, listener);
            } else {
                commodityImageView.setBackgroundResource(R.drawable.watch);
            }
            confirmNameView.setText(winningRecord.commodityname);
            passengersView.setText(getString(R.string.commodity_total_assengers, winningRecord.winningalways));

            // The shown period is Constants.nperBase plus the parsed commoditynperid.
            // Integer.valueOf throws NumberFormatException if that field is not a plain integer.
            periodNoView.setText(getString(R.string.sunsharing_period_no, Constants.nperBase + Integer.valueOf(winningRecord.commoditynperid)));
            /*中奖号码特殊处理*/
            String text = getString(R.string.sunsharing_lucky_number, "" + (Constants.luckNumBase + Integer.valueOf(winningRecord.winningnumber)) + "");
            SpannableString span = new SpannableString(text);
            // Colours from character offset 5 to the end of the formatted text. If the string
            // resource's prefix changes length, the coloured range no longer lines up.
            span.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorAccent)), 5, span.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            luckyNumberView.setText(span);

            periodView.setText(getString(R.string.sunsharing_period, winningRecord.winningperiod));
            timeFormatter = new TimeFormatter();
            // A null or empty winning time leaves the announce view with whatever the layout gives
            // it.
            if (winningRecord.winningtime != null && !winningRecord.winningtime.equals("")) {
                String time = timeFormatter.formatTime(Long.valueOf(winningRecord.winningtime));
                announceView.setText(getString(R.string.sunsharing_announce, time));
            }
        }
        // A view that still has a parent cannot be attached again, so the cached rootView is
        // detached before being returned for a new container.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    /**
     * Binds every view field from rootView and routes all five clickable views to the single
     * clickListener, which dispatches by id.
     */
    public void init() {
        commodityTimeView = (TextView) rootView.findViewById(R.id.tv_win_commodity_time);
        addressTimeView = (TextView) rootView.findViewById(R.id.tv_win_addess_time);
        dividendTimeView = (TextView) rootView.findViewById(R.id.tv_win_dividend_time);
        harvestTimeView = (TextView) rootView.findViewById(R.id.tv_win_harvest_time);

        addressNameView = (TextView) rootView.findViewById(R.id.tv_winning_addess_name);
        addressPhonesView = (TextView) rootView.findViewById(R.id.tv_winning_addess_phones);
        addressDefaultView = (TextView) rootView.findViewById(R.id.tv_winning_addess_default);

        commodityNameView = (TextView) rootView.findViewById(R.id.tv_winning_commodityname);
        logisticsCompanyView = (TextView) rootView.findViewById(R.id.tv_winning_logistics_company);
        waybillView = (TextView) rootView.findViewById(R.id.tv_winning_waybill);

        signView = (TextView) rootView.findViewById(R.id.tv_win_record_sign);

        usernameView = (TextView) rootView.findViewById(R.id.tv_winning_username);
        addressPhoneView = (TextView) rootView.findViewById(R.id.tv_winning_addess_phone);
        addressView = (TextView) rootView.findViewById(R.id.tv_winning_addess);

        newAddressButton = (Button) rootView.findViewById(R.id.btn_winning_newly_added);
        confirmAddressButton = (Button) rootView.findViewById(R.id.btn_winning_confirm);
        otherButton = (Button) rootView.findViewById(R.id.btn_winning_other);
        confirmTakeButton = (Button) rootView.findViewById(R.id.btn_confirm_take);

        confirmNameView = (TextView) rootView.findViewById(R.id.tv_winning_confirm_name);
        passengersView = (TextView) rootView.findViewById(R.id.tv_win_assengers);
        luckyNumberView = (TextView) rootView.findViewById(R.id.tv_win_confirm_number);
        periodView = (TextView) rootView.findViewById(R.id.tv_win_confirm_period);
        announceView = (TextView) rootView.findViewById(R.id.tv_win_confirm_annouce);
        periodNoView = (TextView) rootView.findViewById(R.id.tv_win_confirm_no);
        commodityImageView = (ImageView) rootView.findViewById(R.id.iv_win_img);

        backButton = (ImageView) rootView.findViewById(R.id.iv_winning_return);
        dividerView = rootView.findViewById(R.id.v_linesd);

        addressLayout = (LinearLayout) rootView.findViewById(R.id.ll_win_addess);
        logisticsLayout = (LinearLayout) rootView.findViewById(R.id.ll_win_logistics_info);
        confirmAddressLayout = (RelativeLayout) rootView.findViewById(R.id.rl_winning_confirm_addess);


        otherButton.setOnClickListener(clickListener);
        newAddressButton.setOnClickListener(clickListener);
        confirmAddressButton.setOnClickListener(clickListener);
        confirmTakeButton.setOnClickListener(clickListener);
        backButton.setOnClickListener(clickListener);
    }

    /**
     * Both the newly-added and the other button open the same address activity under requestCode.
     * The picked address arrives in onActivityResult.
     */
    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.iv_winning_return:/*返回*/
                    getActivity().onBackPressed();
                    break;
                case R.id.btn_winning_newly_added:/*新添的收货地址*/
                case R.id.btn_winning_other:
                    Intent intent = new Intent(getActivity(), NewAddAddessActivity.class);
                    startActivityForResult(intent, requestCode);
                    break;
                case R.id.btn_winning_confirm:/*确认寄送地址*/
                    confirmSendAddress(sessionId);
                    break;
                case R.id.btn_confirm_take:/*确认收货*/
                    Logger.logError("确认收货信息：" + winningRecord.winslucky_id);
                    confirmReceipt(sessionId);
                    break;
            }
        }
    };

    /**
     * Posts session_id and win_record_id to mark the prize as received. The progress dialog shown
     * here is dismissed in receiptListener.
     */
    public void confirmReceipt(String sessionId) {
        showProgress(getResources().getString(R.string.general_load), true);
        Map<String, String> params = new HashMap<>();
        params.put("session_id", sessionId);
        params.put("win_record_id", winningRecord.win_record_id);
        // Method 1 is Volley's POST; the map becomes the form parameters.
        StringParamsRequest request = new StringParamsRequest(1, "https://www.prize-shop.example/index.php/api/Buy/ConfirmReceipt", receiptListener, errorListener, params);
        request.setRetryPolicy(getRetryPolicy());
        RequestManager.getInstance().addRequest(request, this);
    }

    public Response.Listener<String> receiptListener = new Response.Listener<String>() {

        @Override
        public void onResponse(String s) {
            handleReceipt(s);
        }

        // A "200" code reloads the prize info so the screen advances to the received state. Any
        // other code shows the server's message.
        public void handleReceipt(String json) {
            Logger.logError("确认货：" + json);
            String code = JsonParser.getCode(json);
            // Dismissed before the code check, so the dialog closes on both success and
            // server-side failure.
            dismissProgress();
            if (code.equals("200")) {
                /*重新调用期号接口*/
                loadPrizeInfo(uid, sessionId);
            } else {
                String msg = JsonParser.getMessage(json);
                showMsg(msg);
            }
        }
    };

    /**
     * 确认寄送地址
     */
    public void confirmSendAddress(String sessionId) {
        showProgress(getResources().getString(R.string.general_load), true);
        Map<String, String> params = new HashMap<>();
        params.put("session_id", sessionId);
        params.put("address_id", address.address_id);
        params.put("win_record_id", winningRecord.win_record_id);
        StringParamsRequest request = new StringParamsRequest(1, "https://www.prize-shop.example/index.php/api/Buy/confirmSendAddress", sendAddressListener, errorListener, params);
        request.setRetryPolicy(getRetryPolicy());
        RequestManager.getInstance().addRequest(request, this);
    }

    public Response.Listener<String> sendAddressListener = new Response.Listener<String>() {

        @Override
        public void onResponse(String s) {
            handleSendAddress(s);
        }

        // Same pattern as the receipt handler: on "200" the prize info is reloaded, which moves
        // the screen from status 1 to the address-confirmed layout.
        public void handleSendAddress(String json) {
            Logger.logError("确认地址：" + json);
            dismissProgress();
            String code = JsonParser.getCode(json);
            if (code.equals("200")) {
                /*重新调用期号接口*/
                loadPrizeInfo(uid, sessionId);
            } else {
                String msg = JsonParser.getMessage(json);
                showMsg(msg);
            }
        }
    };

    /**
     * Shows a picked address in the confirm layout, mirroring the status 1 default-address branch.
     * It replaces address, so a later confirmation sends the picked one.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == this.requestCode && resultCode == Activity.RESULT_OK) {
            // The activity returns the address under the extra key "addess", spelled as the key is
            // spelled here.
            address = (Address) data.getSerializableExtra("addess");
            newAddressButton.setVisibility(View.GONE);
            confirmAddressLayout.setVisibility(View.VISIBLE);
            addressTimeView.setVisibility(View.GONE);
            addressNameView.setText(address.name);
            addressPhonesView.setText(address.phone);
            addressDefaultView.setText(address.provice + address.city + address.area + address.address);
            dividerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Posts uid, session_id, nper_id and win_record_id. No progress dialog is shown, and the
     * response is handled by prizeInfoListener.
     */
    public void loadPrizeInfo(String uid, String sessionId) {
        Map<String, String> params = new HashMap<>();
        params.put("uid", uid);
        params.put("session_id", sessionId);
        params.put("nper_id", winningRecord.commoditynperid);
        params.put("win_record_id", winningRecord.win_record_id);
        StringParamsRequest request = new StringParamsRequest(1, "https://www.prize-shop.example/index.php/api/Buy/prizeInfoConfirm", prizeInfoListener, errorListener, params);
        request.setRetryPolicy(getRetryPolicy());
        RequestManager.getInstance().addRequest(request, this);
    }

    public Response.Listener<String> prizeInfoListener = new Response.Listener<String>() {

        @Override
        public void onResponse(String s) {
            handlePrizeInfo(s);
        }

        // Each status reads a growing prefix of records, so the server must send enough entries.
        // Status "1" reads entry 0, status "2" entries 0–1, status "3" entries 0–2, and statuses
        // "4" and "5" entries 0–3. For example, status "3" with two records throws at
        // records.get(2).
        public void handlePrizeInfo(String json) {
            String code = JsonParser.getCode(json);
            if (code.equals("200")) {
                records = JsonParser.parseStatusInfoList(json);
                status = JsonParser.getNowStatus(json);
                defaultAddressId = JsonParser.getDefaultAddress(json);
                // The first record's create_time is parsed with Long.valueOf. The later steps are
                // parsed with Integer.valueOf, which throws on values above Integer.MAX_VALUE.
                commodityTimeView.setText(timeFormatter.formatTime(Long.valueOf(records.get(0).create_time)));
                // Step 1 hides the confirmed-address and logistics sections and offers either the
                // default address to confirm or the add-address button.
                if (status.equals("1")) {
                    addressLayout.setVisibility(View.GONE);
                    logisticsLayout.setVisibility(View.GONE);

                    if (!defaultAddressId.equals("")) {
                        /*默认地址*/
                        address = JsonParser.parseDefaultAddress(json);
                        newAddressButton.setVisibility(View.GONE);
                        confirmAddressLayout.setVisibility(View.VISIBLE);
                        addressTimeView.setVisibility(View.GONE);
                        addressNameView.setText(address.name);
                        addressPhonesView.setText(address.phone);
                        addressDefaultView.setText(address.provice + address.city + address.area + address.address);
                        dividerView.setVisibility(View.VISIBLE);
                    } else {
                        newAddressButton.setVisibility(View.VISIBLE);/*没有添加*/
                        confirmAddressLayout.setVisibility(View.GONE);
                    }
                } else if (status.equals("2")) {
                    dividerView.setVisibility(View.GONE);
                    addressLayout.setVisibility(View.VISIBLE);
                    dividendTimeView.setVisibility(View.VISIBLE);
                    confirmAddressLayout.setVisibility(View.GONE);/*寄送地址*/
                    dividendTimeView.setText(R.string.winning_record_dividend);
                    dividendTimeView.setTextColor(getResources().getColor(R.color.color_currency_red));

                    usernameView = (TextView) rootView.findViewById(R.id.tv_winning_username);
                    addressPhoneView = (TextView) rootView.findViewById(R.id.tv_winning_addess_phone);
                    addressView = (TextView) rootView.findViewById(R.id.tv_winning_addess);

                    addressTimeView.setVisibility(View.VISIBLE);
                    addressTimeView.setText(timeFormatter.formatTime(Integer.valueOf(records.get(1).create_time)));

                    // Uses the basic address parser rather than parseDefaultAddress; the same
                    // parser is used by statuses 3 to 5.
                    address = JsonParser.parseDefaultAddressBasic(json);
                    usernameView.setText(address.name);
                    addressPhoneView.setText(address.phone);
                    Logger.logError("地址：" + address.area);
                    addressView.setText(address.provice + address.city + address.area + address.address);
                } else if (status.equals("3")) {/*派发物流*/
                    address = JsonParser.parseDefaultAddressBasic(json);
                    confirmAddressLayout.setVisibility(View.GONE);/*寄送地址*/
                    addressTimeView.setVisibility(View.VISIBLE);
                    addressTimeView.setText(timeFormatter.formatTime(Integer.valueOf(records.get(1).create_time)));
                    usernameView.setText(address.name);
                    addressPhoneView.setText(address.phone);
                    addressView.setText(address.provice + address.city + address.area + address.address);

                    // Kept in the logistics field, but only used here to fill the company and
                    // waybill texts.
                    logistics = JsonParser.parseLogistics(json);
                    commodityNameView.setText(winningRecord.commodityname);
                    logisticsCompanyView.setText(getString(R.string.winning_record_logistics_company, logistics.logistics_company));
                    waybillView.setText(getString(R.string.winning_record_waybill, logistics.logistics_number));

                    dividendTimeView.setVisibility(View.VISIBLE);
                    dividendTimeView.setText(timeFormatter.formatTime(Integer.valueOf(records.get(2).create_time)));

                    /*确认收货*/
                    confirmTakeButton.setVisibility(View.VISIBLE);

                    addressLayout.setVisibility(View.VISIBLE);
                    logisticsLayout.setVisibility(View.VISIBLE);

                } else if (status.equals("4")) {
                    address = JsonParser.parseDefaultAddressBasic(json);
                    addressTimeView.setVisibility(View.VISIBLE);
                    confirmTakeButton.setVisibility(View.GONE);
                    addressTimeView.setText(timeFormatter.formatTime(Integer.valueOf(records.get(1).create_time)));
                    usernameView.setText(address.name);
                    addressPhoneView.setText(address.phone);
                    addressView.setText(address.provice + address.city + address.area + address.address);

                    logistics = JsonParser.parseLogistics(json);
                    commodityNameView.setText(winningRecord.commodityname);
                    logisticsCompanyView.setText(getString(R.string.winning_record_logistics_company, logistics.logistics_company));
                    waybillView.setText(getString(R.string.winning_record_waybill, logistics.logistics_number));
                    dividendTimeView.setVisibility(View.VISIBLE);
                    dividendTimeView.setText(timeFormatter.formatTime(Integer.valueOf(records.get(2).create_time)));
                    /*确认收货*/
                    harvestTimeView.setVisibility(View.VISIBLE);
                    harvestTimeView.setText(timeFormatter.formatTime(Integer.valueOf(records.get(3).create_time)));
                    addressLayout.setVisibility(View.VISIBLE);
                    logisticsLayout.setVisibility(View.VISIBLE);
                } else if (status.equals("5")) {
                    address = JsonParser.parseDefaultAddressBasic(json);
                    addressTimeView.setVisibility(View.VISIBLE);
                    signView.setVisibility(View.VISIBLE);
                    confirmTakeButton.setVisibility(View.GONE);
                    signView.setText(getString(R.string.winning_record_tv_sign_already));
                    addressTimeView.setText(timeFormatter.formatTime(Integer.valueOf(records.get(1).create_time)));
                    usernameView.setText(address.name);
                    addressPhoneView.setText(address.phone);
                    addressView.setText(address.provice + address.city + address.area + address.address);

                    logistics = JsonParser.parseLogistics(json);
                    commodityNameView.setText(winningRecord.commodityname);
                    logisticsCompanyView.setText(getString(R.string.winning_record_logistics_company, logistics.logistics_company));
                    waybillView.setText(getString(R.string.winning_record_waybill, logistics.logistics_number));

                    dividendTimeView.setVisibility(View.VISIBLE);
                    dividendTimeView.setText(timeFormatter.formatTime(Integer.valueOf(records.get(2).create_time)));

                    /*确认收货*/
                    harvestTimeView.setVisibility(View.VISIBLE);
                    harvestTimeView.setText(timeFormatter.formatTime(Integer.valueOf(records.get(3).create_time)));
                    addressLayout.setVisibility(View.VISIBLE);
                    logisticsLayout.setVisibility(View.VISIBLE);
                } else {
                    getActivity().onBackPressed();
                }
            } else {
                String msg = JsonParser.getMessage(json);
                showMsg(msg);
            }
        }
    };
}
