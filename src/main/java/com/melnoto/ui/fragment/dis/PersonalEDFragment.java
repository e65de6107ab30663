/*
 * Caches its inflated view in rootView, so onCreateView inflates the layout and wires the clicks
 * only once. Later calls detach the cached view from any old parent and return it. One shared
 * listener handles both clicks: the back icon goes through the activity's back handling, and the
 * consumption row starts PersonalTwoActivity.
 */
package com.melnoto.ui.fragment.dis;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.melnoto.R;
import com.melnoto.ui.activity.PersonalTwoActivity;
import com.melnoto.ui.base.BaseTitleFragment;

/**
 * 充值返利详情: its consumption row opens the second detail page (PersonalTwoActivity).
 */
public class PersonalEDFragment extends BaseTitleFragment {
	private View rootView;

	private ImageView returnIcon;

	private RelativeLayout consumeLayout;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflating only once keeps the views and their listeners when the fragment's view is
		// created again.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.personal_ed_fragment, container, false);
			init();
		}

		// A view can have only one parent, and adding it again while still attached would throw,
		// so the old container releases it first.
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
		returnIcon=(ImageView) rootView.findViewById(R.id.iv_ed_return);//返回按钮
		consumeLayout=(RelativeLayout) rootView.findViewById(R.id.rl_ed_consume);//消费明细

		returnIcon.setOnClickListener(clickListener);
		consumeLayout.setOnClickListener(clickListener);
	}

	public View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.iv_ed_return:
				//点击返回按钮，结束本Fragment
				getActivity().onBackPressed();
				break;
			case R.id.rl_ed_consume:
				//点击消费明细，进入详情第二页
				Intent intent = new Intent(getActivity(), PersonalTwoActivity.class);
				startActivity(intent);
				break;
			}
		}
	};
}
