/*
 * Shows a static screen whose only behaviour is the return icon, which calls the host activity's
 * onBackPressed. The root view is inflated and bound once, then reused on later onCreateView
 * calls.
 */
package com.melnoto.ui.fragment.dis;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.melnoto.R;
import com.melnoto.ui.base.BaseTitleFragment;

public class PersonalAddNumberFragment extends BaseTitleFragment {
	private View rootView;
	
	private ImageView returnIcon;
			
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.personal_add_number_fragment, container, false);
			init();
		}
		
		// The cached view is detached from any earlier parent so that it can be attached again
		// without an error.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
		
		return rootView;
	}
		
	public void init(){
		
		returnIcon=(ImageView) rootView.findViewById(R.id.iv_add_return);//返回按钮

		returnIcon.setOnClickListener(clickListener);
	}
	
	public View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			int id = view.getId();
			switch (id) {
			case R.id.iv_add_return:
				//点击返回按钮，结束本Fragment
					getActivity().onBackPressed();
				break;
			}
		}
	};
}
