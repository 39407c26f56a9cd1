/*
 * Base for wheel adapters that keeps a Context for subclasses to build item views and requires
 * each item's text.
 */
package com.norberel.eat.widget.wheel.adapter;

import android.content.Context;

/**
 * 带 Context 的滚轮适配器：子类给出条目数、条目视图和条目文字。
 */
public abstract class AbstractWheelAdapter extends WheelAdapter {

	protected Context context;

	protected AbstractWheelAdapter(Context context) {
		this.context = context;
	}

	/**
	 * Text of the item at index.
	 */
	protected abstract CharSequence getItemText(int index);
}
