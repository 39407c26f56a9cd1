/*
 * Contract a wheel widget uses to ask for its item count, item views and an optional extra view,
 * and to register for data change callbacks.
 */
package com.norberel.eat.widget.wheel.adapter;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

public interface WheelViewAdapter {

	public int getItemsCount();

	public View getItemView(int index, View convertView, ViewGroup parent);

	public View getView(View convertView, ViewGroup parent);

	public void registerDataSetObserver(DataSetObserver observer);
	
	public void unregisterDataSetObserver(DataSetObserver observer);
}
