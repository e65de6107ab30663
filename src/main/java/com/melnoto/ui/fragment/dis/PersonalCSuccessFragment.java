/*
 * Shows a success screen with two actions: the return icon goes back through the activity's
 * onBackPressed, and the "see" button starts MeActivity with "metype" set to ProfilePage.DIS. The
 * view is inflated once, bound in init, and detached from any old parent before it is returned
 * again.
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

public class PersonalCSuccessFragment extends BaseTitleFragment {
	
	private View rootView;
	
	private ImageView returnIcon;
	
	private Button seeButton;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.personal_csuccess_fragment, container, false);
			
			init();
		}
		
		// Removing the cached view from its old container lets the same instance be returned on
		// each onCreateView call.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
		
		return rootView;
	}
	
	public void init() {
		returnIcon=(ImageView) rootView.findViewById(R.id.iv_conver_success_return);//返回按钮
		seeButton=(Button) rootView.findViewById(R.id.btn_conver_see);//返回个人中心页面查看
		returnIcon.setOnClickListener(clickListener);
		seeButton.setOnClickListener(clickListener);
	}
			
	public View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			
			int id = view.getId();
			switch (id) {
			//点击返回按钮，结束本Fragment
			case R.id.iv_conver_success_return:
				getActivity().onBackPressed();
				break;
				
			//点击查看进入个人中心
			case R.id.btn_conver_see:
				// Starts MeActivity on top of the current stack; this screen is not finished, so
				// back returns here.
				Intent intent = new Intent(getActivity(), MeActivity.class);
				intent.putExtra("metype", ProfilePage.DIS);
				startActivity(intent);
				break;
			}

		}
	};
}
