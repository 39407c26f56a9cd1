/*
 * Splits a SpeakAdapter's items across two vertical LinearLayout columns inside this horizontal
 * layout, each column half the screen width minus padding. setAdapter registers the layout as the
 * adapter's observer, so onChanged reruns populateItems. The pass creates each column when first
 * needed and places item i in row i / 2 of the left or right column. It reuses existing rows
 * through createView and bindView and trims surplus rows from both columns.
 */
package com.norberel.eat.home.natives;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.norberel.common.util.UiUtils;

public class HomeSpeaksLayout extends LinearLayout implements DataChangeListener {
	private Context mContext;
	private OnItemClickListener itemClickListener;
	private int screenWidth;
	private SpeakAdapter adapter;


	interface OnItemClickListener {
	}

	public HomeSpeaksLayout(Context context) {
		this(context, null);
	}

	public HomeSpeaksLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public HomeSpeaksLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		// Read once here; column widths are computed from this value and the current padding.
		screenWidth = UiUtils.getScreenWidth();
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		itemClickListener = listener;
	}

	/**
	 * Replaces the adapter's observer with this layout and fills the columns immediately.
	 */
	public void setAdapter(SpeakAdapter adapter) {
		this.adapter = adapter;
		this.adapter.observer = this;
		populateItems();
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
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
		} else {
			LinearLayout firstColumn = null;
			LinearLayout secondColumn = null;
			if (adapter.getItemCount() > 0) {
				// The first column is created when first needed. For example, a 1080 wide screen
				// with 20 padding on each side gives a column width of (1080 - 40) / 2 = 520.
				if (getChildCount() > 0 && getChildAt(0) != null) {
					firstColumn = (LinearLayout) getChildAt(0);
				} else {
					firstColumn = new LinearLayout(mContext);
					firstColumn.setOrientation(LinearLayout.VERTICAL);
					LinearLayout.LayoutParams params = new LayoutParams(
							(screenWidth - getPaddingLeft() - getPaddingRight()) / 2,
							LayoutParams.WRAP_CONTENT);
					addView(firstColumn, params);
				}
			}
			// The second column is created only once there are at least two items. With a single
			// item it stays null, and the loop below never reaches it because only odd indices use
			// it.
			if (adapter.getItemCount() >= 2) {
				if (getChildCount() >= 2 && getChildAt(1) != null) {
					secondColumn = (LinearLayout) getChildAt(1);
				} else {
					secondColumn = new LinearLayout(mContext);
					secondColumn.setOrientation(LinearLayout.VERTICAL);
					LinearLayout.LayoutParams params = new LayoutParams(
							(screenWidth - getPaddingLeft() - getPaddingRight()) / 2,
							LayoutParams.WRAP_CONTENT);
					addView(secondColumn, params);
				}
			}
			// items alternate between the two columns: even positions left, odd positions right
			for (int i = 0; i < adapter.getItemCount(); i++) {
				// Item i maps to row i / 2. For example, item 5 is row 2 of the right column and
				// item 4 is row 2 of the left.
				if (i % 2 == 0) {
					if (firstColumn.getChildCount() <= i / 2
							|| firstColumn.getChildAt(i / 2) == null) {
						View child = adapter.createView(firstColumn);
						adapter.bindView(child, i);
						firstColumn.addView(child, child.getLayoutParams());
					} else {
						View child = firstColumn.getChildAt(i / 2);
						adapter.bindView(child, i);
					}
				} else {
					if (secondColumn.getChildCount() <= i / 2
							|| secondColumn.getChildAt(i / 2) == null) {
						View child = adapter.createView(secondColumn);
						adapter.bindView(child, i);
						secondColumn.addView(child, child.getLayoutParams());
					} else {
						View child = secondColumn.getChildAt(i / 2);
						adapter.bindView(child, i);
					}
				}
			}
			// Rows past the new count are removed from both columns.
			int firstRows = (adapter.getItemCount() + 1) / 2;
			if (firstColumn.getChildCount() > firstRows) {
				firstColumn.removeViews(firstRows, firstColumn.getChildCount() - firstRows);
			}
			// The second column keeps count / 2 rows; for example, 5 items leave 3 rows on the
			// left and 2 on the right. It is read back from the view tree because secondColumn is
			// null when only one item remains, in which case all of its rows are removed but the
			// column stays attached.
			if (getChildCount() >= 2 && ((LinearLayout) getChildAt(1)).getChildCount() > adapter.getItemCount() / 2) {
				secondColumn = (LinearLayout) getChildAt(1);
				secondColumn.removeViews(adapter.getItemCount() / 2, secondColumn.getChildCount() - adapter.getItemCount() / 2);
			}
		}
	}
}
