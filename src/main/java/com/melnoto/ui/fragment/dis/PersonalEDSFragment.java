/*
 * Inflates its layout once and keeps it in rootView. The list, its empty view, the adapter over
 * items and the back icon are wired only on that first pass. Later calls hand back the same view.
 */
package com.melnoto.ui.fragment.dis;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.melnoto.R;
import com.melnoto.model.TagInfo;
import com.melnoto.ui.adapter.DetailAdapter;
import com.melnoto.ui.base.BaseTitleFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 充值返利详情第二页: the list of consumption amounts.
 * No request serves this list, so it shows the empty view until items are added.
 */
public class PersonalEDSFragment extends BaseTitleFragment {

	private View rootView;
	private ImageView returnIcon;
	private ListView listView;
	private DetailAdapter adapter;
	/**
	 * Starts empty, and nothing in this class adds to it.
	 */
	private List<TagInfo> items = new ArrayList<TagInfo>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.personal_eds_fragment, container, false);
			returnIcon = (ImageView) rootView.findViewById(R.id.iv_eds_return);//返回按钮
			listView = (ListView) rootView.findViewById(R.id.lv_eds_list);
			// The ListView shows tv_eds_empty whenever the adapter reports no rows.
			listView.setEmptyView(rootView.findViewById(R.id.tv_eds_empty));
			// listener is inherited, since this class declares none.
			adapter = new DetailAdapter(items, getActivity(), listener);
			listView.setAdapter(adapter);
			returnIcon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					getActivity().onBackPressed();
				}
			});
		}
		//缓存的rootView需要判断是否已经被加过parent
		ViewGroup parent = (ViewGroup) rootView.getParent();
		// Removing the view avoids the exception Android throws when a view that already has a
		// parent is added again.
		if (null != parent) {
			parent.removeView(rootView);
		}
		return rootView;
	}
}
