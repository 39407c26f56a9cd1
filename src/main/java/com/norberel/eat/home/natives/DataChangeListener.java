/*
 * Single-method callback, invoked with no arguments, for change notifications.
 */
package com.norberel.eat.home.natives;

public interface DataChangeListener {
	// 数据改变监听器
	void onChanged();
}
