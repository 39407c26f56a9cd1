/*
 * Vertical list layout manager whose smooth scrolls end with the target item aligned to the top of
 * the list. It also carries topPosition, the content row index last matched to a sub tab, which
 * the fragment and CategoryTabAdapter both read and write.
 */
package com.norberel.eat.store.category;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

public class LinearLayoutTopManager extends LinearLayoutManager {

	/**
	 * Starts at 0. Written by the fragment's touch and scroll listeners, selectCategory and sub
	 * tab clicks; read by updateSelection.
	 */
	int topPosition = 0;

	public LinearLayoutTopManager(Context context) {
		super(context);
	}

	public LinearLayoutTopManager(Context context, int orientation, boolean reverseLayout) {
		super(context, orientation, reverseLayout);
	}

	public LinearLayoutTopManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	@Override
	public final void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
		RecyclerView.SmoothScroller topSmoothScroller = new TopSmoothScroller(recyclerView.getContext());
		topSmoothScroller.setTargetPosition(position);
		startSmoothScroll(topSmoothScroller);
	}

	// Smooth scroller that aligns the target item with the top of the list.
	static final class TopSmoothScroller extends LinearSmoothScroller {

		public TopSmoothScroller(Context context) {
			super(context);
		}

		@Override
		public final int calculateDyToMakeVisible(View view, int snapPreference) {
			return super.calculateDyToMakeVisible(view, snapPreference);
		}

		@Override
		public final int calculateDtToFit(int viewStart, int viewEnd, int boxStart, int boxEnd, int snapPreference) {
			// Ignores the view's end and the snap preference and always moves the view's start to
			// the box start. For a view starting 300 px below the box top, it returns -300, which
			// scrolls the list so the view lands at the top.
			return boxStart - viewStart;
		}
	}
}
