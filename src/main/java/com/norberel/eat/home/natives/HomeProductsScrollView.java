/*
 * Shows a HomeProductAdapter's items in a horizontally scrolling row held by one horizontal
 * LinearLayout child. setAdapter registers this view as the adapter's observer, so onChanged
 * reruns the same population pass. populateItems reuses item views by index, asks the adapter for
 * new views only where a slot is missing, and trims extra views when the count shrinks.
 */
package com.norberel.eat.home.natives;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

public class HomeProductsScrollView extends HorizontalScrollView implements DataChangeListener {
	private Context mContext;
	private OnItemClickListener itemClickListener;
	private HomeProductAdapter adapter;


	interface OnItemClickListener {

	}

	public HomeProductsScrollView(Context context) {
		this(context, null);
	}

	public HomeProductsScrollView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public HomeProductsScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		itemClickListener = listener;
	}

	/**
	 * Replaces whatever observer the adapter had, so one adapter drives one view at a time.
	 */
	public void setAdapter(HomeProductAdapter adapter) {
		this.adapter = adapter;
		this.adapter.observer = this;
		populateItems();
	}

	@Override public final void onChanged() {
		populateItems();
	}

	private void populateItems() {
		if (adapter == null) return;
		// With zero items the inner row itself is removed, so the next non-empty pass creates a
		// fresh one.
		if (adapter.getItemCount() <= 0) {
			removeAllViews();
		} else if (adapter.getItemCount() > 0) {
			// a single horizontal row holds all item views; existing ones are rebound
			LinearLayout scrollChild;
			if (getChildCount() > 0 && getChildAt(0) != null) {
				scrollChild = (LinearLayout) getChildAt(0);
			} else {
				scrollChild = new LinearLayout(mContext);
				scrollChild.setOrientation(LinearLayout.HORIZONTAL);
				addView(scrollChild);
			}
			// Existing views are passed back to getView for rebinding; only missing indices get a
			// newly created view.
			for (int i = 0; i < adapter.getItemCount(); i++) {
				if (scrollChild.getChildCount() <= i || scrollChild.getChildAt(i) == null) {
					View child = adapter.getView(i, null, scrollChild);
					scrollChild.addView(child, child.getLayoutParams());
				} else {
					adapter.getView(i, scrollChild.getChildAt(i), scrollChild);
				}
			}
			// Views past the new item count are dropped. For example, going from 5 items to 3
			// removes the views at index 3 and 4.
			if (scrollChild.getChildCount() > adapter.getItemCount()) {
				scrollChild.removeViews(adapter.getItemCount(), scrollChild.getChildCount() - adapter.getItemCount());
			}
		}
	}
}
