/*
 * Shows a screen for converting into a red packet. The return icon goes back through the
 * activity's onBackPressed, and the confirm button starts PersonalCSuccessActivity. The view is
 * inflated and bound once and reused across onCreateView calls.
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
import com.melnoto.ui.activity.PersonalCSuccessActivity;
import com.melnoto.ui.base.BaseTitleFragment;

public class PersonalConvertFragment extends BaseTitleFragment {
	
	private View rootView;
	
	private ImageView returnIcon;
	
	private Button confirmButton;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.personal_conver_fragment, container, false);
			
			init();
		}
		
		// The cached root is detached from any previous parent before it is returned, so it can be
		// attached again.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
		
		return rootView;
	}
	
	public void init(){
		returnIcon=(ImageView) rootView.findViewById(R.id.iv_conver_return);//返回按钮
		confirmButton=(Button) rootView.findViewById(R.id.btn_conver_confirm);//确定转入按钮

		returnIcon.setOnClickListener(clickListener);
		confirmButton.setOnClickListener(clickListener);
	}
	
	public View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			int id = view.getId();
			switch (id) {
			case R.id.iv_conver_return:
				//点击返回按钮，结束本Fragment
					getActivity().onBackPressed();
				break;
			case R.id.btn_conver_confirm:
				//点击确定转入，进入转入成功页面
				Intent intent = new Intent(getActivity(),PersonalCSuccessActivity.class);
				startActivity(intent);
		        break;
			}
		}
	};
}
