/*
 * Callback through which an implementer receives a new integer position.
 */
package com.melnoto.util;

/**
 * 位置监听接口
 */
public interface PositionListener {

	public void onPositionChanged(int position);

}
