/*
 * Base adapter for a wheel widget: subclasses supply the item count and item views. It keeps the
 * observer list that notifyDataChanged walks, calling onChanged on each registered observer in
 * registration order.
 */
package com.norberel.eat.widget.wheel.adapter;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

import java.util.LinkedList;
import java.util.List;

/**
 * 滚轮适配器。
 */
public abstract class WheelAdapter implements WheelViewAdapter {


	@Override
	public View getView(View convertView, ViewGroup parent) {
		return null;
	}

	// Observer
	private List<DataSetObserver> observers;

	@Override
	public final void registerDataSetObserver(DataSetObserver observer) {
		// The list is created on first registration, so until then unregistering and notifying do
		// nothing.
		if (observers == null) {
			observers = new LinkedList<DataSetObserver>();
		}
		observers.add(observer);
	}

	@Override
	public final void unregisterDataSetObserver(DataSetObserver observer) {
		if (observers != null) {
			observers.remove(observer);
		}
	}

	/**
	 * Notifies observers about data changing
	 */
	public final void notifyDataChanged() {
		if (observers != null) {
			for (DataSetObserver observer : observers) {
				observer.onChanged();
			}
		}
	}

}
