package com.norberel.common.activity;

import com.norberel.base.BaseActivity;
import com.norberel.common.widget.SlidingFinishLayout;

public final class SwipeBackGestureListener$1 implements SlidingFinishLayout.OnFinishListener {
    final SwipeBackGestureListener this$0;
    final BaseActivity val$completeListener;

    public SwipeBackGestureListener$1(SwipeBackGestureListener listener, BaseActivity activity) {
        this$0 = listener;
        val$completeListener = activity;
    }

    @Override
    public final void onFinish()
    {
        if (val$completeListener != null && !val$completeListener.isFinishing())
        {
            val$completeListener.popBackStackOrFinish();
        }
    }
}
