/*
 * Receives WeChat payment results. On success it shows a toast, sets the wxPays preference to "1",
 * posts EventMessage("1") on the default EventBus and goes back. Error code -1 and a user cancel
 * each show a toast and finish.
 */
package com.melnoto.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.melnoto.APP;
import com.melnoto.R;
import com.melnoto.config.Constants;
import com.melnoto.config.EventMessage;
import com.melnoto.ui.base.BaseActivity;
import com.melnoto.util.AppPrefs;

import de.greenrobot.event.EventBus;

public class WXPayEntryActivity extends BaseActivity implements IWXAPIEventHandler {

	private IWXAPI api;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay_result);
		api = WXAPIFactory.createWXAPI(this, Constants.wxAppId);
		// The result arrives in the launching intent, and onNewIntent repeats this for a reused
		// instance so a later result still reaches onResp.
		api.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
			Toast.makeText(this, "支付成功", Toast.LENGTH_SHORT).show();
			AppPrefs.getInstance(APP.appContext).setWxPays("1");
			EventBus.getDefault().post(new EventMessage("1"));
			onBackPressed();
		} else if (resp.errCode == -1) {
			Toast.makeText(this, "服务器错误", Toast.LENGTH_SHORT).show();
			finish();
		} else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
			Toast.makeText(this, "取消支付", Toast.LENGTH_SHORT).show();
			finish();
		}
	}
}
