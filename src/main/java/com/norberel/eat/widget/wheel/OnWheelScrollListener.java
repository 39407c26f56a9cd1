/*
 * Callbacks that mark when a wheel drag begins and when the wheel comes to rest.
 */
package com.norberel.eat.widget.wheel;

/**
 * 滚轮滚动开始和结束的监听。
 */
public interface OnWheelScrollListener {

	void onScrollingStarted(WheelView wheel);

	/**
	 * Called once the wheel has settled on an item.
	 */
	void onScrollingFinished(WheelView wheel);
}
