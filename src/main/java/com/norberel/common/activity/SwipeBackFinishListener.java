/*
 * Adapts SlidingFinishLayout's finish callback to a BaseActivity, so a completed swipe pops the
 * activity's back stack or finishes it.
 */
package com.norberel.common.activity;

import com.norberel.base.BaseActivity;
import com.norberel.common.widget.SlidingFinishLayout;

public final class SwipeBackFinishListener implements SlidingFinishLayout.OnFinishListener {
    final SwipeBackGestureListener listener;
    final BaseActivity activity;

    public SwipeBackFinishListener(SwipeBackGestureListener listener, BaseActivity activity) {
        this.listener = listener;
        this.activity = activity;
    }

    @Override
    public final void onFinish()
    {
        // A null activity, or one already finishing, is left alone, so a repeated callback does
        // nothing.
        if (activity != null && !activity.isFinishing())
        {
            activity.popBackStackOrFinish();
        }
    }
}
