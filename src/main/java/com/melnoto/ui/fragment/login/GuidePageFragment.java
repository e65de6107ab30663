/*
 * Shows the first-launch tutorial: a ViewPager of four ProductTourFragment pages with three dot
 * indicators, whose images are requested from the server each time the view is created. The pager,
 * its adapter and its page listener are set up only after a 200 reply, so on failure the screen
 * has indicators and a done button but no pages. Selecting page index 2 shows the done button;
 * swiping on to index 3 or pressing done calls finishGuide, which writes the first-launch flags to
 * AppPrefs and opens MainActivity.
 */
package com.melnoto.ui.fragment.login;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.lib.android.volley.toolbox.StringParamsRequest;
import com.melnoto.R;
import com.melnoto.network.RequestManager;
import com.melnoto.model.ImageInfo;
import com.melnoto.ui.MainActivity;
import com.melnoto.ui.base.BaseTitleFragment;
import com.melnoto.util.AppPrefs;
import com.melnoto.util.JsonParser;
import com.melnoto.util.Logger;
import com.melnoto.util.ProductTourFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * APP用户首次登陆引导页，首次登陆只引导一次
 */
public class GuidePageFragment extends BaseTitleFragment {

	private ViewPager pager;
	private PagerAdapter pagerAdapter;
	private LinearLayout indicatorLayout;

	private TextView doneButton;
	private View view;

	/**
	 * Tracks whether the pager currently has its light background, so the color is only set when
	 * the state actually changes during scrolling.
	 */
	boolean backgroundShown = true;

	/**
	 * Replaced by the parsed list on a 200 reply and handed to the adapter, which gives the whole
	 * list to every page.
	 */
	private List<ImageInfo> guidePages = new ArrayList<ImageInfo>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Unlike the other login fragments, the layout is inflated again and the image request is
		// sent again on every onCreateView call.
		view = inflater
				.inflate(R.layout.activity_tutorial, container, false);

		init();

		loadGuidePages();
		return view;
	}

	public void init() {
		doneButton = (TextView) view.findViewById(R.id.done);
		setupIndicators();
		doneButton.setOnClickListener(clickListener);
	}

	public View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.done:
				finishGuide();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 请求引导页图片数据
	 */
	public void loadGuidePages() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("origin", "android");

		StringParamsRequest request = new StringParamsRequest(Request.Method.POST,
				"https://www.shop.example/index.php/api/system/app_first_guide_img", guideResponseListener,
				errorListener, params);
		request.setRetryPolicy(getRetryPolicy());
		RequestManager.getInstance().addRequest(request, this);
	}

	/**
	 * 首次进入引导页图片数据回调
	 */
	public Response.Listener<String> guideResponseListener = new Response.Listener<String>() {
		@Override
		public void onResponse(String response) {
			handleGuideResponse(response);
		}

		public void handleGuideResponse(String response) {
			if (JsonParser.getCode(response).equals("200")) {
				String info = JsonParser.getInfo(response);
				guidePages = JsonParser.parseImageList(info);
				// The pager is looked up only here, so pager stays null until a successful reply.
				pager = (ViewPager) view.findViewById(R.id.pager);
				pagerAdapter = new GuidePagerAdapter(getActivity()
						.getSupportFragmentManager(), guidePages);
				pager.setAdapter(pagerAdapter);
				pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

					@Override
					public void onPageScrollStateChanged(int state) {
					}

					@Override
					public void onPageScrolled(int position,
							float positionOffset, int positionOffsetPixels) {

						// Dragging from page 2 toward page 3 reports position 2 with an offset
						// above 0 and makes the background transparent; settling back at offset 0,
						// or any other position, restores primary_material_light.
						if (position == 2 && positionOffset > 0) {
							if (backgroundShown) {
								pager.setBackgroundColor(Color.TRANSPARENT);
								backgroundShown = false;
							}
						} else {
							if (!backgroundShown) {
								pager.setBackgroundColor(getResources()
										.getColor(R.color.primary_material_light));
								backgroundShown = true;
							}
						}
					}

					@Override
					public void onPageSelected(int position) {
						updateIndicator(position);
						// Indices 0 and 1 hide the done button, 2 shows it and 3 ends the guide;
						// the indicators are refreshed first for every index.
						if (position == 2) {
							doneButton.setVisibility(View.VISIBLE);
						} else if (position < 2) {
							doneButton.setVisibility(View.GONE);
						} else if (position == 3) {
							finishGuide();
						}
					}
				});
			} else {
				Logger.logError(JsonParser.getMessage(response));
			}
		}
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
		// pager is null when no successful reply arrived, in which case there is no listener to
		// remove.
		if (pager != null) {
			pager.clearOnPageChangeListeners();
		}
	}

	/**
	 * 设置当前引导页指示器
	 */
	private void setupIndicators() {
		// Three dots for four pages: the fourth page closes the guide as soon as it is selected,
		// so it never needs its own dot.
		int indicatorCount = 3;

		indicatorLayout = (LinearLayout) view.findViewById(R.id.circles);

		final float scale = getResources().getDisplayMetrics().density;
		// Converts 5dp to pixels, rounding to nearest: at density 2.0 this is (int)(10 + 0.5) =
		// 10px, at 1.5 it is (int)(7.5 + 0.5) = 8px.
		int circlePadding = (int) (5 * scale + 0.5f);

		for (int i = 0; i < indicatorCount; i++) {
			ImageView indicator = new ImageView(getActivity());
			indicator.setImageResource(R.drawable.ic_swipe_indicator_white_18dp);
			indicator
					.setLayoutParams(new ViewGroup.LayoutParams(
							ViewGroup.LayoutParams.WRAP_CONTENT,
							ViewGroup.LayoutParams.WRAP_CONTENT));
			indicator.setAdjustViewBounds(true);
			indicator.setPadding(circlePadding, 0, circlePadding, 0);
			indicatorLayout.addView(indicator);
		}

		// Highlights the first dot before any page is selected.
		updateIndicator(0);
	}

	/**
	 * 更新当前指定器
	 */
	private void updateIndicator(int pos) {
		// For positions 0 to 2 the dot at that index gets the gray filter and the others a
		// transparent one; e.g. pos 1 grays dot 1 and clears dots 0 and 2. Position 3 matches no
		// dot, so all three are cleared.
		if (pos < 4) {
			for (int i = 0; i < 3; i++) {
				ImageView indicator = (ImageView) indicatorLayout
						.getChildAt(i);
				if (i == pos) {
					indicator.setColorFilter(getResources().getColor(R.color.gray_font));
				} else {
					indicator.setColorFilter(getResources().getColor(
							android.R.color.transparent));
				}
			}
		}
	}

	/**
	 * 本地保存第一次启动标志，跳转到HOME页
	 */
	private void finishGuide() {
		// finish() only schedules the close, so getActivity() is still usable for the preference
		// writes and the start of MainActivity below.
		getActivity().finish();
		// These flags are written here, on the path taken by both the done button and reaching the
		// last page.
		AppPrefs.getInstance(getActivity()).setLoginFirst("0");
		AppPrefs.getInstance(getActivity()).setJump("1");
		startActivity(new Intent(getActivity(), MainActivity.class));
	}

	/**
	 * 首次引导页适配器
	 */
	private class GuidePagerAdapter extends FragmentStatePagerAdapter {
		/**
		 * Holds the list given to the constructor; each page receives the full list together with
		 * its own index.
		 */
		private List<ImageInfo> pages = new ArrayList<ImageInfo>();

		public GuidePagerAdapter(FragmentManager fm, List<ImageInfo> list) {
			super(fm);
			pages = list;
		}

		@Override
		public Fragment getItem(int i) {
			// getCount returns 4, so only indices 0 to 3 are requested; each index selects its own
			// welcome layout.
			ProductTourFragment fragment = null;

			switch (i) {
			case 0:
				fragment = ProductTourFragment.newInstance(R.layout.welcome_fragment01, i,
						pages);
				break;
			case 1:
				fragment = ProductTourFragment.newInstance(R.layout.welcome_fragment02, i,
						pages);
				break;
			case 2:
				fragment = ProductTourFragment.newInstance(R.layout.welcome_fragment03, i,
						pages);
				break;
			case 3:
				fragment = ProductTourFragment.newInstance(R.layout.welcome_fragment5, i,
						pages);
				break;
			}
			return fragment;
		}

		@Override
		public int getCount() {
			return 4;
		}
	}
}
