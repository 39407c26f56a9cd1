/*
 * Lays out a HomeChannelAdapter's item views in a GridLayout, sizing each cell so the columns fill
 * the screen width. setAdapter registers the layout as the adapter's observer, so onChanged reruns
 * populateItems. The pass binds existing children in place and creates missing ones with computed
 * width and margins. The caller sets the four margin fields, which are only read when a child is
 * created.
 */
package com.norberel.eat.home.natives;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridLayout;
import android.widget.LinearLayout;

import com.norberel.common.util.UiUtils;

public class HomePuresLayout extends GridLayout implements DataChangeListener {
	private Context mContext;
	private OnItemClickListener itemClickListener;
	private int columnCount;
	private int screenWidth;
	private HomeChannelAdapter adapter;
	/**
	 * These margins are applied only to newly created children, so they must be set before
	 * setAdapter or onChanged adds them.
	 */
	int itemLeftMargin;
	int itemTopMargin;
	int itemRightMargin;
	int itemBottomMargin;

	interface OnItemClickListener {
	}

	public HomePuresLayout(Context context) {
		this(context, null);
	}

	public HomePuresLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public HomePuresLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		// Column count and screen width are captured once at construction and used for every later
		// cell size.
		columnCount = getColumnCount();
		screenWidth = UiUtils.getScreenWidth();
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		itemClickListener = listener;
	}

	public void setAdapter(HomeChannelAdapter adapter) {
		this.adapter = adapter;
		this.adapter.observer = this;
		populateItems();
	}

	@Override
	public final void onChanged() {
		populateItems();
	}

	private void populateItems() {
		if (adapter == null) {
			return;
		}
		if (adapter.getItemCount() <= 0) {
			removeAllViews();
		} else if (adapter.getItemCount() > 0) {
			for (int i = 0; i < adapter.getItemCount(); i++) {
				if (getChildCount() <= i || getChildAt(i) == null) {
					View child = adapter.getView(i, null, HomePuresLayout.this);
					// Each of the columnCount - 1 inner gaps takes both margins. Worked example: a
					// screen 1080 wide, side margins of 10 each and three columns give each item
					// (1080 - 2 * 20) / 3 = 346.
					GridLayout.LayoutParams params = new LayoutParams(
							new LinearLayout.LayoutParams(
									(screenWidth - (columnCount - 1) * (itemLeftMargin + itemRightMargin)) / columnCount,
									child.getLayoutParams().height));

					// no outer margin on the first and last column
					if (i % columnCount == 0) {
						params.leftMargin = 0;
					} else {
						params.leftMargin = itemLeftMargin;
					}

					// For example, with three columns, index 4 sits in the middle and gets both
					// margins, while index 5 is last in its row and gets only a left margin.
					if (i % columnCount == columnCount - 1) {
						params.rightMargin = 0;
					} else {
						params.rightMargin = itemRightMargin;
					}

					params.topMargin = itemTopMargin;
					params.bottomMargin = itemBottomMargin;

					child.setLayoutParams(params);

					addView(child);
				} else {
					// Existing children are rebound in place and keep the layout params they were
					// created with.
					adapter.getView(i, HomePuresLayout.this.getChildAt(i),
							HomePuresLayout.this);
				}
			}
			// Children past the new item count are removed from the end.
			if (getChildCount() > adapter.getItemCount()) {
				removeViews(adapter.getItemCount(), getChildCount() - adapter.getItemCount());
			}
		}

	}
}
