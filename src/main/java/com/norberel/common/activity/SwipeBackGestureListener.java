/*
 * Finishes the page when a fast rightward fling starts near the left screen edge. Only onFling
 * does any work, and every other callback declines the event. The public fields are assigned from
 * outside, and activity is the one this class reads.
 */
package com.norberel.common.activity;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.norberel.base.BaseActivity;
import com.norberel.common.widget.SlidingFinishLayout;

/**
 * 侧滑返回的单手势监听器，如果不需要滑动返回的效果，则无需引用
 */
public final class SwipeBackGestureListener implements GestureDetector.OnGestureListener {

    public SlidingFinishLayout slidingFinishLayout;
    public BaseActivity activity;
    public GestureDetector gestureDetector;

    @Override
    public final boolean onDown(MotionEvent e) {
        // Declines the down event. A fling is still judged from the event pair handed to onFling.
        return false;
    }

    @Override
    public final boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        //根据手指离屏幕左侧的距离和滑动速度判断是否触发结束页面的操作
        if (e1.getRawX() < 100 && velocityX >= 1000) {
            // The isFinishing check keeps a second fling from popping again while the page is
            // already closing.
            if (activity != null && !activity.isFinishing()) {
                activity.popBackStackOrFinish();
            }
            // Returns true only for a triggering fling. For example, a fling starting at raw x 50
            // at 1200 px/s triggers, while one starting at x 150, or moving leftward with negative
            // velocity, does not.
            return true;
        } else {
            return false;
        }
    }

    @Override
    public final void onShowPress(MotionEvent e) {

    }

    @Override
    public final boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public final boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public final void onLongPress(MotionEvent e) {

    }
}
