/*
 * Completes a password reset whose phone and verification code were collected earlier and handed
 * over as fragment arguments. The user only types the new password twice. The click handler checks
 * that both fields are non-empty and equal; submitNewPassword then stores password and phone in
 * AppPrefs and posts phone, password and code to the forgetPassword endpoint. A 200 reply returns
 * RESULT_OK to the host activity and finishes it; any other reply shows the server message.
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
import com.melnoto.R;
import com.melnoto.network.RequestManager;
import com.melnoto.ui.base.BaseTitleFragment;
import com.melnoto.util.AppPrefs;
import com.melnoto.util.JsonParser;

import java.util.HashMap;
import java.util.Map;

/**
 * 找回密码绑定的手机号后再次设置登录密码
 */
public class ForGetPwdFragment extends BaseTitleFragment {
	private Button submitButton;
	private EditText newPasswordInput, confirmPasswordInput;
	private View view;
	/**
	 * phone and code come from the "phone" and "code" arguments and stay null when no arguments
	 * were given; newPassword is filled by the click handler.
	 */
	private String phone, code, newPassword;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getArguments();
		if (bundle != null) {
			phone = bundle.getString("phone");
			code = bundle.getString("code");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is inflated once and reused, being detached from its previous parent before it
		// is returned again.
		if (view == null) {
			view = inflater.inflate(R.layout.forget_pwd_fragment, container,
					false);
			init();
		}

		ViewGroup parent = (ViewGroup) view.getParent();
		if (parent != null) {
			parent.removeView(view);
		}

		return view;
	}

	public void init() {
		newPasswordInput = (EditText) view
				.findViewById(R.id.et_forget_pwd);
		confirmPasswordInput = (EditText) view.findViewById(R.id.et_forget_password);
		submitButton = (Button) view.findViewById(R.id.btn_forget);
		submitButton.setOnClickListener(clickListener);
	}

	public View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_forget:
				// 确认修改
				newPassword = newPasswordInput.getText().toString();
				String confirmPassword = confirmPasswordInput.getText().toString();
				// Both fields must be non-empty before they are compared; for example, a filled
				// password with an empty confirmation shows general_et_empty, not the mismatch
				// toast.
				if (newPassword == null || newPassword.equals("") || confirmPassword == null || confirmPassword.equals("")) {
					showToastRes(R.string.general_et_empty);
				} else if (!confirmPassword.equals(newPassword)) {
					showToastRes(R.string.general_et_agreement);
				}  else {
					submitNewPassword(newPassword);
				}
				break;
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
			// Success hands RESULT_OK to the host activity before finishing it, so the caller can
			// tell a completed reset from a cancel.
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
	 * 请求推送新密码
	 */
	public void submitNewPassword(String pwd) {
		// The password and phone are written to AppPrefs before the reply arrives, whether or not
		// the reset succeeds.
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

}
