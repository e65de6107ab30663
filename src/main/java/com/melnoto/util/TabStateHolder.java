/*
 * Detects a double tap: two isDoubleClick calls within 2000 ms return true and clear the count, so
 * a third tap starts a new pair.
 */
package com.melnoto.util;

/**
 * tab点击状态管理类
 * 
 */
public class TabStateHolder {

	private int clickCount = 0;
	private long lastClickTime = 0;

	/**
	 * 是否双击了（两次点击间隔不超过2秒）
	 * 
	 * @return
	 */
	public boolean isDoubleClick() {
		boolean isDbClick = false;
		long time = System.currentTimeMillis();
		if (clickCount < 1) {
			clickCount = 1;
			lastClickTime = System.currentTimeMillis();
		} else {
			// Taps at 0 and 2500 ms both return false, and the second tap becomes the new first
			// tap.
			if ((time - lastClickTime) <= 2000) {
				lastClickTime = time;
				clickCount = 0;
				isDbClick = true;
			} else {
				clickCount = 1;
				lastClickTime = time;
			}
		}
		return isDbClick;
	}

	/**
	 * 重置状态
	 */
	public void reset() {
		clickCount = 0;
	}

}
