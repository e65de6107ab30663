/*
 * Resets a forgotten password on a single screen. The user asks for an SMS code for a phone
 * number, then submits phone, code and a new password typed twice. The phone format is checked
 * before the code request. A 200 reply starts a 60-second countdown on the code button and sets
 * the shared APP.codeTimerState to 2; onStart uses that with APP.countdownRemaining to resume the
 * countdown when the screen comes back. The next-button handler fills the phone and code fields
 * that submitNewPassword reads. A 200 reset reply hands RESULT_OK to the host activity and
 * finishes it.
 */
package com.melnoto.ui.fragment.login;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.android.volley.Request;
import com.android.volley.Response;
import com.lib.android.volley.toolbox.StringParamsRequest;
import com.melnoto.APP;
import com.melnoto.R;
import com.melnoto.network.RequestManager;
import com.melnoto.ui.base.BaseTitleFragment;
import com.melnoto.util.AppPrefs;
import com.melnoto.util.ButtonTimer;
import com.melnoto.util.JsonParser;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * 手机找回密码绑定的手机号后再次设置登录密码
 */
public class ForGetPasswordFragment extends BaseTitleFragment {
	private Button nextButton;
	/**
	 * The countdown widget is also the get-code button; its clicks go through clickListener under
	 * btn_forget_code.
	 */
	private ButtonTimer codeTimer;
	private EditText phoneInput, codeInput, newPasswordInput, confirmPasswordInput;
	private View view;
	/**
	 * Written by the next-button click and read by submitNewPassword, which needs that click to
	 * run first.
	 */
	private String phone, code, newPassword;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (view == null) {
			view = inflater.inflate(R.layout.forget_password_fragment,
					container, false);
			init();
		}

		ViewGroup parent = (ViewGroup) view.getParent();
		if (parent != null) {
			parent.removeView(view);
		}

		return view;
	}

	public void init() {
		nextButton = (Button) view.findViewById(R.id.btn_next);
		codeTimer = (ButtonTimer) view.findViewById(R.id.btn_forget_code);
		phoneInput = (EditText) view.findViewById(R.id.et_forget_phone);
		codeInput = (EditText) view.findViewById(R.id.et_forget_code);
		newPasswordInput = (EditText) view
				.findViewById(R.id.et_forget_pwd);
		confirmPasswordInput = (EditText) view.findViewById(R.id.et_forget_password);
		
		nextButton.setOnClickListener(clickListener);
		codeTimer.setOnClickListener(clickListener);
	}

	public View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {

			case R.id.btn_forget_code:
				// 获取短信验证码
				String phoneNumber = phoneInput.getText().toString().trim();
				// An empty phone shows the generic empty-field toast, a non-empty but malformed
				// one shows the format message, and only a number passing isValidPhone sends the
				// code request.
				if (phoneNumber == null || phoneNumber.equals("")) {
					showToastRes(R.string.general_et_empty);
				} else {
					if (isValidPhone(phoneNumber)) {
						requestVerifyCode(phoneNumber);
					} else {
						showMsg("手机号格式不正确！");
					}
				}
				break;
			case R.id.btn_next:
				// 下一步
				phone = phoneInput.getText().toString().trim();
				code = codeInput.getText().toString().trim();
				newPassword = newPasswordInput.getText().toString();
				String confirmPassword = confirmPasswordInput.getText().toString();
				
				// Phone and code must be non-empty and the two passwords must match; for example
				// "abc" against "abd" shows general_et_agreement and nothing is sent.
				if (phone == null || phone.equals("") || code == null || code.equals("")) {
					showToastRes(R.string.general_et_empty);
				} else if (!confirmPassword.equals(newPassword)) {
					showToastRes(R.string.general_et_agreement);
				} else {
					submitNewPassword(newPassword);
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 获取验证码后回调
	 */
	public Response.Listener<String> codeResponseListener = new Response.Listener<String>() {
		@Override
		public void onResponse(String response) {
			handleCodeResponse(response);
		}

		public void handleCodeResponse(String response) {
			if (JsonParser.getCode(response).equals("200")) {
				// start() is only called when no countdown is running, so a second successful
				// reply does not start a second one; the state flag set below is what onStart
				// checks.
				codeTimer.setTimes(60);
				showMsg("获取验证码成功！");
				if (!codeTimer.isRunning()) {
					APP.codeTimerState = 2;
					codeTimer.start();
					codeTimer.setEnabled(false);
				}
				showToastRes(R.string.general_regist_code_success);
			} else {
				showMsg(JsonParser.getMessage(response));
			}
		}
	};

	/**
	 * 提交新密码后回调
	 */
	public Response.Listener<String> resetResponseListener = new Response.Listener<String>() {
		@Override
		public void onResponse(String response) {
			handleResetResponse(response);
		}

		public void handleResetResponse(String response) {
			if (JsonParser.getCode(response).equals("200")) {
				showToastRes(R.string.general_forget_success);
				getActivity().setResult(Activity.RESULT_OK);
				getActivity().finish();
			} else {
				showMsg(JsonParser.getMessage(response));
			}
		}
	};

	/**
	 * 请求获取验证码
	 */
	public void requestVerifyCode(String phone) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("phone", phone);
		// The type value "rst_pass" is fixed for this reset flow; the endpoint is shared with
		// other code requests.
		params.put("type", "rst_pass");

		StringParamsRequest request = new StringParamsRequest(Request.Method.POST,
				"https://www.shop.example/index.php/api/user/getCode", codeResponseListener, errorListener,
				params);
		request.setRetryPolicy(getRetryPolicy());
		RequestManager.getInstance().addRequest(request, this);
	}

	@Override
	public void onStart() {
		super.onStart();
		// Resumes an unfinished countdown when the screen is shown again. All three conditions
		// must hold: state 2, a remaining count above zero and no countdown already running. With
		// APP.countdownRemaining at 35, the button restarts from 35 and stays disabled.
		if (APP.codeTimerState == 2 && APP.countdownRemaining > 0 && !codeTimer.isRunning()) {
			codeTimer.setTimes(APP.countdownRemaining);
			codeTimer.start();
			codeTimer.setEnabled(false);
		}
	}

	/**
	 * 请求推送新密码
	 */
	public void submitNewPassword(String pwd) {
		// The new password and phone go into AppPrefs before the request is sent, so they are
		// stored whatever the server replies.
		AppPrefs.getInstance(getActivity()).setPassword(pwd);
		AppPrefs.getInstance(getActivity()).setRegistPhone(phone);
		Map<String, String> params = new HashMap<String, String>();
		params.put("phone", phone);
		params.put("password", pwd);
		params.put("code", code);
		StringParamsRequest request = new StringParamsRequest(Request.Method.POST,
				"https://www.shop.example/index.php/api/user/forgetPassword", resetResponseListener, errorListener, params);
		request.setRetryPolicy(getRetryPolicy());
		RequestManager.getInstance().addRequest(request, this);
	}

	public boolean isValidPhone(String str) {
		// Accepts exactly 11 digits starting with 1 whose second digit is 3, 5, 7 or 8; matches()
		// needs the whole string to fit, so "13912345678" passes while "12912345678" and
		// "1391234567" fail.
		Pattern pattern = Pattern.compile("[1][3578]\\d{9}");
		return pattern.matcher(str).matches();
	}

}
