/*
 * Sends a new password for the signed-in session and, on success, stores it locally and closes the
 * activity. The view is inflated and wired once, and the session id is read from AppPrefs at that
 * moment. The submit button posts both values, and passwordListener passes the reply to
 * handlePasswordResponse.
 */
package com.melnoto.ui.fragment.login;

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
import com.melnoto.util.Logger;

import java.util.HashMap;
import java.util.Map;

public class ModifyPasswordFragment extends BaseTitleFragment {
	private String userSid;
	private String newPassword;
	private View mMainView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		if (mMainView == null) {
			mMainView = inflater.inflate(R.layout.fragment_modify_passowrd,
					container, false);
			init();
			// Read only alongside the first inflation, so a session saved later is not seen by
			// this instance.
			userSid = AppPrefs.getInstance(getActivity()).getUserSid();

		}
		ViewGroup parent = (ViewGroup) mMainView.getParent();
		if (parent != null) {
			parent.removeView(mMainView);
		}
		// Bind runs on every onCreateView and is balanced by the unbind in onDestroyView.
		butterknife.ButterKnife.bind(this, mMainView);
		return mMainView;

	}

	public void init() {
		final EditText passwordInput = (EditText) mMainView.findViewById(R.id.et_modify_password);
		Button submitButton = (Button) mMainView.findViewById(R.id.btn_modify_password);
		submitButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The text is sent exactly as typed, without trimming, and newPassword keeps it
				// for the response handler.
				newPassword = passwordInput.getText().toString();
				Map<String, String> params = new HashMap<String, String>();
				params.put("session_id", userSid);
				params.put("password", newPassword);
				StringParamsRequest request = new StringParamsRequest(Request.Method.POST,
						"https://www.shop.example/index.php/api/user/modifyPassword", passwordListener, errorListener, params);
				request.setRetryPolicy(getRetryPolicy());
				RequestManager.getInstance().addRequest(request, ModifyPasswordFragment.this);
			}
		});
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		butterknife.ButterKnife.unbind(this);
	}

	public Response.Listener<String> passwordListener = new Response.Listener<String>() {

		@Override
		public void onResponse(String response) {
			handlePasswordResponse(response);
		}
	};

	private void handlePasswordResponse(String response) {
		Logger.logError("修改密码: " + response);

		String code = JsonParser.getCode(response);
		if (code.equals("200")) {
			
			// The stored password changes only after the server reports "200", so a failed change
			// leaves the saved value as it was.
			AppPrefs.getInstance(getActivity()).setPassword(newPassword);			
			getActivity().finish();
		}
		else {
			showMsg(JsonParser.getMessage(response));
		}
	}

}
