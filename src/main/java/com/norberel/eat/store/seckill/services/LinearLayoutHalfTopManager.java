package com.norberel.eat.store.seckill.services;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.LinearSmoothScroller;
import android.util.AttributeSet;
import android.view.View;

public class LinearLayoutHalfTopManager extends LinearLayoutManager {
    private RecyclerView.SmoothScroller scroller;

    public LinearLayoutHalfTopManager(Context context) {
        super(context);
        init(context);
    }

    public LinearLayoutHalfTopManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
        init(context);
    }

    public LinearLayoutHalfTopManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    /**
     * One scroller is reused for every request, so lastScrollPos carries over from one scroll to
     * the next.
     */
    private void init(Context context) {
        scroller = new HalfTopScroller(context);
    }

    @Override
    public final void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        scroller.setTargetPosition(position);
        startSmoothScroll(scroller);
    }

    final static class HalfTopScroller extends LinearSmoothScroller {
        public int lastScrollPos = 0;

        public HalfTopScroller(Context context) {
            super(context);
        }

        @Override
        public final int calculateDtToFit(int viewStart, int viewEnd, int boxStart, int boxEnd, int snapPreference) {
            int ret = super.calculateDtToFit(viewStart, viewEnd, boxStart, boxEnd, snapPreference);
            // The direction comes from comparing the target position with the one seen on the previous call. When
            // the two are equal, the superclass result is kept.
            if (getTargetPosition() < lastScrollPos) {
                // scroll to target in up direction
                if (viewStart <= boxStart) {
                    // Example: viewStart 100, viewEnd 300 and boxStart 150 give 200 + 50 = 250.
                    ret = (viewEnd - viewStart) + (boxStart - viewStart);
                }
            } else if (getTargetPosition() > lastScrollPos) {
                // scroll to target in down direction
                if (boxEnd <= viewEnd) {
                    // Example: viewStart 100, viewEnd 300 and boxEnd 250 give -200 - 50 = -250.
                    ret = (viewStart - viewEnd) - (viewEnd - boxEnd);
                }
            }
            // This is updated on every call, so later calls for the same target see no change and
            // return the superclass result.
            lastScrollPos = getTargetPosition();
            return ret;
        }

        @Override
        public final int calculateDxToMakeVisible(View view, int snapPreference) {
            return super.calculateDxToMakeVisible(view, snapPreference);
        }

    }
}
