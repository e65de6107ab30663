/*
 * Inflates personal_ep_success_fragment once, keeps it in rootView and wires its buttons in init.
 * Later onCreateView calls detach and reuse the cached view. A shared click listener switches on
 * the view id: the back icon runs the activity's back handling, and the see button opens
 * MeActivity with ProfilePage.DIS as its page.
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
import com.melnoto.types.ProfilePage;
import com.melnoto.ui.activity.MeActivity;
import com.melnoto.ui.base.BaseTitleFragment;

/**
 * Page shown after a withdrawal. It offers a way back or a jump to the distribution centre.
 */
public class PersonalEPSuccessFragment extends BaseTitleFragment {

	private View rootView;

	private ImageView returnIcon;

	private Button seeButton;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.personal_ep_success_fragment, container, false);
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
	public void init() {
		returnIcon=(ImageView) rootView.findViewById(R.id.iv_ep_success_return);//返回按钮
		seeButton=(Button) rootView.findViewById(R.id.btn_ep_see);//返回个人中心页面查看
		returnIcon.setOnClickListener(clickListener);
		seeButton.setOnClickListener(clickListener);
	}

	public View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			//点击返回按钮，结束本Fragment
			case R.id.iv_ep_success_return:
				getActivity().onBackPressed();
				break;

			//点击查看进入个人中心
			case R.id.btn_ep_see:
				Intent intent = new Intent(getActivity(), MeActivity.class);
				// The extra key is metype and the value is the ProfilePage.DIS constant, so the
				// receiver must read it back as that type.
				intent.putExtra("metype", ProfilePage.DIS);
				startActivity(intent);
				break;
			}
		}
	};
}
