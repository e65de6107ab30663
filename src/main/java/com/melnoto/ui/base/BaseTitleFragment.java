/*
 * Builds a screen with a title bar above a content frame; subclasses add their body through
 * addContentView and set the centered title as either text or an image. The title bar's center
 * slot is found by the tag "middle". getTitleTextView and getTitleImageView reuse that view when
 * it already has the wanted type, and replace it otherwise. The title methods need onCreateView to
 * have run first, since they dereference titleBar.
 */
package com.melnoto.ui.base;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melnoto.R;

public class BaseTitleFragment extends BaseFragment
{
	public FrameLayout tabContent;
	private RelativeLayout titleBar;

	public enum ViewType
	{
		TEXTVIEW, IMAGEVIEW, BUTTON
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.fragment_base_title, container, false);

		titleBar = (RelativeLayout) view.findViewById(R.id.main_titlebar);
		tabContent = (FrameLayout) view.findViewById(R.id.main_tab_content);
		
		// 拦截触摸事件，避免穿透到下层界面
		view.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				return true;
			}
		});

		return view;
	}
	
	/**
	 * BUTTON has no case and leaves the title bar unchanged; returning this allows chaining, e.g.
	 * setTitleType(ViewType.TEXTVIEW).setTitle(...).
	 */
	public BaseTitleFragment setTitleType(ViewType titleType)
	{
		switch (titleType)
		{
		case TEXTVIEW:
			ensureTextTitle();
			break;
		case IMAGEVIEW:
			ensureImageTitle();
			break;

		default:
			break;
		}

		return this;
	}

	public void addContentView(View view)
	{
		// Before onCreateView, tabContent is null and the view is silently dropped.
		if (tabContent == null || view == null)
			return;

		tabContent.addView(view);
	}


	public TextView getTitleTextView()
	{
		View middle = titleBar.findViewWithTag("middle");
		TextView tv = null;

		// An existing TextView in the slot is reused; a view of another type, such as an ImageView
		// left by setTitleType(IMAGEVIEW), is removed first so only one tagged view occupies the
		// slot.
		if (middle != null && middle instanceof TextView)
		{
			tv = (TextView) middle;
		}
		else
		{
			if (middle != null)
			{
				titleBar.removeView(middle);
			}

			tv = new TextView(context);
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			lp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
			tv.setTag("middle");
			tv.setTextColor(getResources().getColor(R.color.color_text_black));
			// The dimension is read in pixels, so it is applied as-is without further scaling.
			tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.titlebar_title_textsize));
			titleBar.addView(tv, lp);
		}

		return tv;
	}

	public BaseTitleFragment setTitle(String title)
	{
		getTitleTextView().setText(title);

		return this;
	}

	private void ensureTextTitle()
	{
		getTitleTextView();
	}

	public ImageView getTitleImageView()
	{
		View middle = titleBar.findViewWithTag("middle");
		ImageView iv = null;

		// Mirrors getTitleTextView: an existing text title is removed and replaced by an empty
		// ImageView.
		if (middle != null && middle instanceof ImageView)
		{
			iv = (ImageView) middle;
		}
		else
		{
			if (middle != null)
			{
				titleBar.removeView(middle);
			}

			iv = new ImageView(context);
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			lp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
			iv.setTag("middle");
			titleBar.addView(iv, lp);
		}

		return iv;
	}

	private void ensureImageTitle()
	{
		getTitleImageView();
	}
};
