/*
 * A ScrollView that intercepts a drag only while it is judged vertical, letting horizontal drags
 * reach its children.
 */
package com.melnoto.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class ScrollViewOne extends ScrollView{
	public ScrollViewOne(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	private boolean isVerticalScroll = true;
	private GestureDetector gestureDetector = new GestureDetector(new ScrollGestureListener());
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if(event.getAction() == MotionEvent.ACTION_UP){
			// The flag is reset for each gesture, so every new touch starts out as vertical.
			isVerticalScroll = true;
		}
		// Because && short-circuits, the detector sees only the events the ScrollView itself would
		// intercept.
		return super.onInterceptTouchEvent(event) && gestureDetector.onTouchEvent(event);
	}
	
	class ScrollGestureListener extends GestureDetector.SimpleOnGestureListener{
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			//防止多次判断都只拦截某一个方向的滑动，例如当判断为纵向之后，onScroll只拦截纵向的滑动，这样就不能传递横向的事件了
			if(isVerticalScroll){
				if(Math.abs(distanceY) >= Math.abs(distanceX)){
					isVerticalScroll = true;
				}else{
					isVerticalScroll = false;
				}
			}
			// Once false, the flag stays false until ACTION_UP, because the check above is
			// skipped.
			return isVerticalScroll;
		}
	}
}
