/*
 * Registers a new account from a phone number, verification code and password. init wires three
 * clickable views to one clickListener and ties the register button's enabled state to the
 * agreement checkbox, which starts checked. The code button validates the phone and calls
 * requestCode. A "200" reply starts a 60-second countdown on the ButtonTimer and sets
 * APP.codeTimerState to 3, which onStart combines with APP.countdownRemaining to resume an
 * unfinished countdown. The register button checks password length and match; register then posts
 * the form and, on "200", finishes with RESULT_OK.
 */
package com.melnoto.ui.fragment.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.lib.android.volley.toolbox.StringParamsRequest;
import com.melnoto.APP;
import com.melnoto.R;
import com.melnoto.model.WebInfo;
import com.melnoto.network.RequestManager;
import com.melnoto.ui.activity.WebActivity;
import com.melnoto.ui.base.BaseTitleFragment;
import com.melnoto.util.AppPrefs;
import com.melnoto.util.ButtonTimer;
import com.melnoto.util.JsonParser;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegistFragment extends BaseTitleFragment {
	private View view;
	private TextView agreementText;
	private EditText phoneInput;
	private EditText codeInput;
	private EditText repeatPasswordInput;
	private EditText passwordInput;
	private ButtonTimer codeTimerButton;
	private Button registButton;
	private CheckBox agreeCheckBox;
	private String phone;
	private String password;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated and wired only once; later calls reuse the cached view after detaching it from
		// any old parent.
		if (view == null) {
			view = inflater.inflate(R.layout.regist_fragment, container, false);
			init();
		}
		ViewGroup parent = (ViewGroup) view.getParent();
		if (parent != null) {
			parent.removeView(view);
		}

		return view;
	}

	public void init() {
		agreementText = (TextView) view.findViewById(R.id.tv_regist_caluse);
		phoneInput = (EditText) view.findViewById(R.id.et_regist_phone);
		codeInput = (EditText) view.findViewById(R.id.et_regist_code);
		repeatPasswordInput = (EditText) view.findViewById(R.id.et_regist_pwd);
		passwordInput = (EditText) view.findViewById(R.id.et_regist_password);
		codeTimerButton = (ButtonTimer) view.findViewById(R.id.btn_regist_code);
		registButton = (Button) view.findViewById(R.id.btn_regist);
		agreeCheckBox = (CheckBox) view.findViewById(R.id.cb_regist_check);
		registButton.setOnClickListener(clickListener);
		codeTimerButton.setOnClickListener(clickListener);
		agreementText.setOnClickListener(clickListener);
		// Checked by default so registration is possible at once. Unticking disables the register
		// button until it is ticked again.
		agreeCheckBox.setChecked(true);
		agreeCheckBox
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							registButton.setEnabled(true);
						} else {
							registButton.setEnabled(false);
						}
					}
				});

	}

	public View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_regist_code:
				phone = phoneInput.getText().toString().trim();
				// Empty input and a bad format get separate messages; only a number passing
				// isValidPhone triggers the code request.
				if (phone == null || phone.equals("")) {
					showMsg("手机不能为空！！");
				} else {
					if (isValidPhone(phone)) {
						requestCode(phone);
					} else {
						showMsg("手机号格式不正确！");
					}
				}
				break;
			case R.id.tv_regist_caluse:
				// The title is the app name plus a fixed suffix, and the page address comes from
				// the stored service-provision setting.
				String title = getActivity().getResources().getString(
						R.string.app_name)
						+ "注册协议";
				openAgreement(title, AppPrefs.getInstance(getActivity())
						.getServiceProvision());
				break;
			case R.id.btn_regist:
				phone = phoneInput.getText().toString().trim();
				password = passwordInput.getText().toString().trim();
				String repeatPassword = repeatPasswordInput.getText().toString().trim();
				String code = codeInput.getText().toString().trim();
				// Length is measured on the trimmed password, so 6 to 20 characters pass. For
				// example, "abc12" (5) is rejected while a 20-character password is accepted.
				if (password.length() < 6 || password.length() > 20) {
					showMsg(getResources().getString(R.string.gemeral_pdw_leght));
				} else {
					// The match is checked only after the length passes, so a too-short password
					// shows the length message even when the two fields differ.
					if (password.equals(repeatPassword)) {
						register(phone, password, code);
					} else {
						showMsg("密码不一致！请重新输入！");
					}
				}
				break;
			default:
				break;
			}
		}
	};

	public void openAgreement(String webtitle, String weburl) {
		WebInfo webinfo = new WebInfo();
		webinfo.webtitle = webtitle;
		webinfo.weburl = weburl;
		Bundle bundle = new Bundle();
		// SplashFragment uses the same "webinfo" key when it opens WebActivity.
		bundle.putSerializable("webinfo", webinfo);
		Intent aimintent = new Intent(getActivity(), WebActivity.class);
		aimintent.putExtras(bundle);
		startActivity(aimintent);

	}

	public Response.Listener<String> registListener = new Response.Listener<String>() {

		@Override
		public void onResponse(String response) {

			handleRegistResponse(response);

		}
	};

	private void handleRegistResponse(String response) {

		// The progress opened by register or requestCode is closed before the reply is inspected,
		// whatever its code.
		dismissProgress();

		String state = JsonParser.getCode(response);
		if (state.equals("200")) {
			showToastRes(R.string.general_regist_success);
			getActivity().setResult(Activity.RESULT_OK);
			getActivity().finish();
		} else {
			showMsg(JsonParser.getMessage(response));
		}
	}

	public void register(String phone, String password, String code) {
		// The progress stays up until handleRegistResponse dismisses it.
		showProgress(getResources().getString(R.string.general_load), false);
		// Phone and password are saved before the request, so they persist even when registration
		// fails.
		AppPrefs.getInstance(getActivity()).setPassword(password);
		AppPrefs.getInstance(getActivity()).setRegistPhone(phone);
		Map<String, String> params = new HashMap<String, String>();
		params.put("phone", phone);
		params.put("password", password);
		params.put("code", code);
		params.put("origin", "Android");
		String registUrl = "https://www.shop.example/index.php/api/user/register";

		StringParamsRequest request = new StringParamsRequest(
				Request.Method.POST, registUrl, registListener, errorListener,
				params);
		request.setRetryPolicy(getRetryPolicy());
		RequestManager.getInstance().addRequest(request, this);
	}

	public void requestCode(String phone) {
		showProgress(getResources().getString(R.string.general_load), false);
		Map<String, String> params = new HashMap<String, String>();
		params.put("phone", phone);
		params.put("type", "reg");
		String codeUrl = "https://www.shop.example/index.php/api/user/getCode";
		StringParamsRequest request = new StringParamsRequest(
				Request.Method.POST, codeUrl, codeListener, errorListener,
				params);
		request.setRetryPolicy(getRetryPolicy());
		RequestManager.getInstance().addRequest(request, this);
	}

	public Response.Listener<String> codeListener = new Response.Listener<String>() {

		@Override
		public void onResponse(String response) {
			handleCodeResponse(response);
		}
	};

	/*
	 * 获取手机号码验证码成功后执行的倒计时方法
	 */
	private void handleCodeResponse(String response) {

		dismissProgress();

		String state = JsonParser.getCode(response);
		if (state.equals("200")) {
			// setTimes runs on every successful reply. Starting the timer, disabling the button
			// and setting the state flag happen only while the timer is idle.
			codeTimerButton.setTimes(60);

			if (!codeTimerButton.isRunning()) {
				// 3 is the value onStart checks before resuming a countdown.
				APP.codeTimerState = 3;
				codeTimerButton.start();
				codeTimerButton.setEnabled(false);
			}
			showToastRes(R.string.general_regist_code_success);
		} else {
			showMsg(JsonParser.getMessage(response));
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// Resumes from APP.countdownRemaining when a countdown was started and has time left; for
		// example, a remaining value of 42 restarts the button at 42. A value of 0 or a timer that
		// is already running skips this.
		if (APP.codeTimerState == 3 && APP.countdownRemaining > 0 && !codeTimerButton.isRunning()) {
			codeTimerButton.setTimes(APP.countdownRemaining);
			codeTimerButton.start();
			codeTimerButton.setEnabled(false);
		}
	}

	public boolean isValidPhone(String phone) {

		boolean isvalid = true;
		// Eleven digits: a leading 1, a second digit from 3, 4, 5, 7 or 8, then nine more.
		// matches() needs the whole string, so "13912345678" passes while "12912345678" or a
		// 12-digit number fails.
		String pattern = "[1][34578]\\d{9}";
		Pattern p = Pattern.compile(pattern);

		Matcher m = p.matcher(phone);
		if (!m.matches()) {
			isvalid = false;
		}

		return isvalid;
	}

}
