package com.norberel.eat.widget.wheel;

/**
 * 滚轮当前项变化的监听。
 */
public interface OnWheelChangedListener {

	/**
	 * Called when the wheel's current item changes, while dragging too.
	 */
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
