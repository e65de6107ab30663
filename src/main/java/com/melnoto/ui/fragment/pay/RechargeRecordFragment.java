/*
 * Shows the user's recharge history in a list and offers a way into RechargeActivity. On first
 * view creation it posts the session and user id to the recharge record endpoint, and a "200"
 * reply is parsed into AppInfo items that feed a new RechargeRecordAdapter. RechargeActivity is
 * started for a result with request code 2, and a RESULT_OK reply triggers the same load again so
 * the list shows the new recharge.
 */
package com.melnoto.ui.fragment.pay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.lib.android.volley.toolbox.StringParamsRequest;
import com.melnoto.R;
import com.melnoto.network.RequestManager;
import com.melnoto.model.AppInfo;
import com.melnoto.ui.activity.RechargeActivity;
import com.melnoto.ui.adapter.RechargeRecordAdapter;
import com.melnoto.ui.base.BaseTitleFragment;
import com.melnoto.util.AppPrefs;
import com.melnoto.util.JsonParser;
import com.melnoto.util.Logger;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 充值记录Fragment
 */
public class RechargeRecordFragment extends BaseTitleFragment {
    private String tag = "RechargeRecordFragment";
    private ListView recordList; // 充值记录列表
    private TextView rechargeButton; // 去充值按钮
    private View rootView;
    private ImageView returnImage;
    private RechargeRecordAdapter recordAdapter; //充值记录适配器
    private List<AppInfo> records; //充值记录列表
    /**
     * Matched in onActivityResult; results under any other request code are ignored.
     */
    public final int rechargeRequestCode = 2;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Records load only when the view is first built; coming back to this fragment reuses the
        // cached view and list without a reload, so refreshing relies on onActivityResult.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.recharge_record_fragment, container, false);
            init();
            loadRechargeRecords(); // 获取充值记录数据
        }
        // Detached from its old parent because a view can belong to only one parent at a time.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null)
            parent.removeView(rootView);//重新显示
        return rootView;
    }
    public void init() {
        recordList = (ListView) rootView.findViewById(R.id.lv_recharge_list);
        rechargeButton = (TextView) rootView.findViewById(R.id.tv_record_recharge);
        returnImage = (ImageView) rootView.findViewById(R.id.iv_recharge_record_return);
        rechargeButton.setOnClickListener(buttonClickListener);
        returnImage.setOnClickListener(buttonClickListener);
    }
    public View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_recharge_record_return: //返回
                    getActivity().onBackPressed();
                    break;
                case R.id.tv_record_recharge: // 直接进入充值界面
                    Intent rechargeIntent = new Intent(getActivity(), RechargeActivity.class);
                    startActivityForResult(rechargeIntent, rechargeRequestCode);
                    break;
            }

        }
    };
    //填充数据
    public void loadRechargeRecords() {
        // Session id and user id are read from AppPrefs on each call, so a reload after recharging
        // uses the current stored login.
        String sessionId = AppPrefs.getInstance(getActivity()).getUserSid();
        String uid = AppPrefs.getInstance(getActivity()).getUserId();
        Map<String, String> params = new HashMap<>();
        params.put("session_id", sessionId);
        params.put("uid", uid);
        //请求充值记录接口
        StringParamsRequest request = new StringParamsRequest(Request.Method.POST, "https://www.shop.example/index.php/api/Order/rechargeRecord", recordListener, errorListener, params);
        request.setRetryPolicy(getRetryPolicy());
        RequestManager.getInstance().addRequest(request, this);
    }

    //充值记录的响应监听器
    public Response.Listener<String> recordListener = new Response.Listener<String>() {
        @Override
        public void onResponse(String s) {
            handleRecordResponse(s);
        }

        //处理充值记录响应
        public void handleRecordResponse(String s) {
            Logger.logError("充值记录：" + s);
            // A reply other than "200" leaves any list already shown unchanged. Each success
            // builds a new adapter instead of updating the old one, and notifyDataSetChanged right
            // after setAdapter redraws the same data.
            if (JsonParser.getCode(s).equals("200")) {
                records = JsonParser.parseRechargeList(s);
                Logger.logError("充值记录数量：" + records.size());
                recordAdapter = new RechargeRecordAdapter(records, getActivity(), listener);
                recordList.setAdapter(recordAdapter);
                recordAdapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * 从充值界面（RechargeActivity）返回，成功充值后重新加载列表数据。
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both checks must hold: a cancelled recharge, or one that ends with another result code,
        // leaves the list as it is.
        if (requestCode == rechargeRequestCode && resultCode == Activity.RESULT_OK) {
            loadRechargeRecords();
        }
    }
}
