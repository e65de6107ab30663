/*
 * Inflates personal_ep_fragment once, keeps it in rootView and wires it in init. Later
 * onCreateView calls reuse the cached view and detach it first. A single click listener switches
 * on the view id: the back icon runs the activity's back handling, and the confirm button starts
 * PersonalSuccessActivity without any extras.
 */
package com.melnoto.ui.fragment.dis;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.melnoto.R;
import com.melnoto.ui.activity.PersonalSuccessActivity;
import com.melnoto.ui.base.BaseTitleFragment;

/**
 * Withdraw screen. Confirming only opens the success page; no request is sent from here, like the
 * transfer screen.
 */
public class PersonalEPFragment extends BaseTitleFragment {

	private View rootView;

	private ImageView returnIcon;

	private Button confirmButton;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.personal_ep_fragment, container, false);
			init();
		}

		// The cached view may still hang on the previous container, and adding a view that has a
		// parent throws.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}

		return rootView;
	}

	/**
	 * Needs rootView already set; it is called only right after inflation.
	 */
	public void init(){
		returnIcon=(ImageView) rootView.findViewById(R.id.iv_ep_return);//返回按钮
		confirmButton=(Button) rootView.findViewById(R.id.btn_ep_confirm);//确定提现按钮

		returnIcon.setOnClickListener(clickListener);
		confirmButton.setOnClickListener(clickListener);
	}

	/**
	 * Field initialisers run when the fragment is constructed, so this listener exists before init
	 * attaches it.
	 */
	public View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.iv_ep_return:
				//点击返回按钮，结束本Fragment
				getActivity().onBackPressed();
				break;
			case R.id.btn_ep_confirm:
				//点击确定提现，进入提现成功页面
				Intent intent = new Intent(getActivity(), PersonalSuccessActivity.class);
				startActivity(intent);
				break;
			}
		}
	};
}
