/*
 * A WebView with a thin horizontal progress bar overlaid at its top. A chrome client updates the
 * bar from page-load progress and hides it at 100. Scroll changes move the bar so it stays at the
 * visible top edge.
 */
package com.melnoto.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;
import android.widget.ProgressBar;

public class ProgressWebView extends WebView {
	public ProgressWebView(Context context, AttributeSet attrs) {
		super(context, attrs);

		progressBar = new ProgressBar(context, null,
				android.R.attr.progressBarStyleHorizontal);

		// WebView lays out children with AbsoluteLayout params: full width, 3 px tall, at position
		// 0,0.
		AbsoluteLayout.LayoutParams lp = new AbsoluteLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, 3, 0, 0);
		progressBar.setLayoutParams(lp);

		addView(progressBar);
		setWebChromeClient(new ProgressChromeClient());

	}

	private ProgressBar progressBar;

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		// Following the scroll offset keeps the bar over the visible area instead of scrolling
		// away with the content.
		ViewGroup.LayoutParams layoutParams = progressBar.getLayoutParams();
		AbsoluteLayout.LayoutParams lp = (AbsoluteLayout.LayoutParams) layoutParams;
		lp.x = l;
		lp.y = t;
		progressBar.setLayoutParams(lp);
		super.onScrollChanged(l, t, oldl, oldt);
	}

	public class ProgressChromeClient extends WebChromeClient {
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			if (newProgress == 100) {
				progressBar.setVisibility(GONE);
			} else {
				if (progressBar.getVisibility() == GONE)
					progressBar.setVisibility(VISIBLE);
				progressBar.setProgress(newProgress);
			}
			super.onProgressChanged(view, newProgress);
		}
	};
}
