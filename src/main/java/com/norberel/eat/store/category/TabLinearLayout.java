/*
 * Row of sub tab views built all at once from a BaseAdapter, with no recycling. setAdapter creates
 * one child per adapter item, tags it with its index and gives all children one shared click
 * listener. A click highlights that child and reports the parent index set by setParentIndex
 * together with the child's index. Each child must be a LinearLayout whose first child is a
 * TextView, because setSelectStatus casts to those types.
 */
package com.norberel.eat.store.category;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norberel.eat.R;

public class TabLinearLayout extends LinearLayout {

	private int parentIndex;

	public interface OnTabSelectListener {
		 void onTabSelected(int parentIndex, int selectIndex);
	}

	private OnTabSelectListener listener;

	public void setParentIndex(int parentIndex) {
		this.parentIndex = parentIndex;
	}

	public void setListener(OnTabSelectListener listener) {
		this.listener = listener;
	}

	/**
	 * Highlights the child at position and resets all others; a position outside the child range,
	 * such as -1, resets every child. With four children and position 2, child 2 gets the selected
	 * color in bold and children 0, 1 and 3 get the normal color.
	 */
	void setSelectStatus(int position) {
		int childCount = getChildCount();
		for (int index = 0; index < childCount; index++) {
			LinearLayout child = (LinearLayout) getChildAt(index);
			if (null != child) {
				TextView titleView = (TextView) child.getChildAt(0);
				Resources res = getResources();
				int textColor = position == index ? res.getColor(R.color.color_d42b1e)
								: res.getColor(R.color.color_333333);
				titleView.setTextColor(textColor);
				titleView.setTypeface(Typeface.defaultFromStyle(position == index ? Typeface.BOLD : Typeface.NORMAL));
			}
		}
	}

	public void setSelected(int selected) {
		this.setSelectStatus(selected);
	}

	private BaseAdapter adapter;

	public void setAdapter(BaseAdapter adapter) {
		// Views from an earlier adapter are removed so they are not left beside the new ones.
		if (null != this.adapter) {
			this.removeAllViews();
		}
		this.adapter = adapter;
		int count = this.adapter.getCount();
		for (int i = 0; i < count; i++) {
			// A null convert view is passed, so each sub tab view is newly created.
			View child = adapter.getView(i, null, this);
			// the child's index is kept as a tag for the click listener
			child.setTag(268435457, i);
			child.setOnClickListener(clickListener);
			this.addView(child);
		}
	}

	OnClickListener clickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Reads back the index stored by setAdapter.
			int pos = (int) v.getTag(268435457);
			setSelectStatus(pos);
			if (null != listener) {
				listener.onTabSelected(parentIndex, pos);
			}
		}
	};

	public TabLinearLayout(Context context) {
		super(context);
	}

	public TabLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TabLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}
}
