/*
 * Inflates personal_em_fragment once, caches it in rootView and hooks the back icon to the
 * activity's back handling. Each later onCreateView detaches the cached view from its old parent
 * before returning it, because a view can have only one parent.
 */
package com.melnoto.ui.fragment.dis;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.melnoto.R;
import com.melnoto.ui.base.BaseTitleFragment;

/**
 * 充值返利模型: static explanation page with only a back button.
 */
public class PersonalEMFragment extends BaseTitleFragment {
	private View rootView;

	private ImageView returnIcon;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.personal_em_fragment, container, false);
			returnIcon=(ImageView) rootView.findViewById(R.id.iv_em_return);//返回按钮
			returnIcon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Goes through the host's back handling instead of removing the fragment
					// directly.
					getActivity().onBackPressed();
				}
			});
		}

		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}

		return rootView;
	}
}
