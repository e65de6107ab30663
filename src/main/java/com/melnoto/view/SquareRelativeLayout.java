/*
 * RelativeLayout that always measures itself square, taking its side from the width it is offered.
 */
package com.melnoto.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class SquareRelativeLayout extends RelativeLayout {
	public SquareRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public SquareRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SquareRelativeLayout(Context context) {
		super(context);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Measure with the width as an exact size in both directions to keep the layout square.
		setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0,
				heightMeasureSpec));
		// getDefaultSize gives the spec size for EXACTLY and AT_MOST and 0 for UNSPECIFIED. A
		// 300-pixel width spec therefore yields a 300 by 300 layout whatever the height spec.
		int childWidthSize = getMeasuredWidth();
		widthMeasureSpec = MeasureSpec.makeMeasureSpec(childWidthSize, MeasureSpec.EXACTLY);
		super.onMeasure(widthMeasureSpec, widthMeasureSpec);
	}
}
