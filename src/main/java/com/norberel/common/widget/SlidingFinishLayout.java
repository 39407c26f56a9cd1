/*
 * Holds a page's content and lets a rightward drag close the page. While sliding is enabled,
 * onInterceptTouchEvent records the down point. It takes over a move that is more horizontal than
 * vertical and beyond the touch slop. onTouchEvent then moves the content with scrollTo. On
 * release, a Scroller animates the content either off the right edge or back to rest.
 * computeScroll drives that animation frame by frame. It calls OnSlidingFinishListener once, after
 * an animation toward closing ends. OnFinishListener is declared here for callers such as
 * SwipeBackFinishListener.
 */
package com.norberel.common.widget;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Scroller;

import com.norberel.base.BaseActivity;

/**
 * 侧滑关闭页面的布局：页面内容放在它里面，手指从左向右拖过一半宽度松开时滑出并通知关闭，否则弹回
 */
public class SlidingFinishLayout extends FrameLayout {

    public final BaseActivity activity;
    public ViewGroup decorView;
    public View contentView;

    private final int touchSlop;
    private final Scroller scroller;
    /**
     * Off by default, so the layout behaves as a plain FrameLayout until setEnableSliding(true).
     */
    private boolean enableSliding;
    private boolean sliding;
    /**
     * Set on release when the page should close. computeScroll clears it when it reports the
     * finish, so the listener fires only once.
     */
    private boolean finishing;
    private float downX;
    private float downY;
    private OnSlidingFinishListener onSlidingFinishListener;

    public SlidingFinishLayout(BaseActivity activity) {
        super(activity);
        this.activity = activity;
        touchSlop = ViewConfiguration.get(activity).getScaledTouchSlop();
        scroller = new Scroller(activity);
    }

    public void setEnableSliding(boolean enableSliding) {
        this.enableSliding = enableSliding;
    }

    public void setOnSlidingFinishListener(OnSlidingFinishListener listener) {
        onSlidingFinishListener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!enableSliding) {
            return super.onInterceptTouchEvent(ev);
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Raw screen coordinates are used, so the values don't shift as the content
                // scrolls. onTouchEvent relies on these values being recorded here at the start of
                // each gesture.
                downX = ev.getRawX();
                downY = ev.getRawY();
                sliding = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getRawX() - downX;
                // The drag must go right, past the touch slop, and travel further sideways than
                // vertically. A leftward or mostly vertical move stays with the children.
                if (dx > touchSlop && Math.abs(ev.getRawY() - downY) < dx) {
                    sliding = true;
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!enableSliding) {
            return super.onTouchEvent(event);
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                if (!sliding) {
                    float moveX = event.getRawX() - downX;
                    // Covers a gesture whose start no child consumed: the same rightward test is
                    // applied here, because interception never happened.
                    sliding = moveX > touchSlop && Math.abs(event.getRawY() - downY) < moveX;
                }
                if (sliding) {
                    // A negative scroll x shifts the content right. The max keeps a drag back past
                    // the start point from moving the content left.
                    scrollTo((int) -Math.max(0, event.getRawX() - downX), 0);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (sliding) {
                    sliding = false;
                    int offset = -getScrollX();
                    // Example with a width of 1080: a release at offset 600 is more than 540, so
                    // the page closes. dx is -480 and the content scrolls to -1080 over 480 ms. A
                    // release at offset 400 gives dx 400 and springs back to 0.
                    finishing = offset > getWidth() / 2;
                    int dx = finishing ? -(getWidth() - offset) : offset;
                    scroller.startScroll(getScrollX(), 0, dx, 0, Math.abs(dx));
                    postInvalidate();
                }
                break;
            default:
                break;
        }
        // Consuming every event keeps the rest of the gesture coming to this layout once it has
        // it.
        return true;
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            // computeScroll runs during drawing, so each step requests another frame until the
            // Scroller stops.
            postInvalidate();
            if (scroller.isFinished() && finishing) {
                finishing = false;
                if (onSlidingFinishListener != null) {
                    onSlidingFinishListener.onSlidingFinish();
                }
            }
        }
    }

    public interface OnSlidingFinishListener {
        void onSlidingFinish();
    }

    public interface OnFinishListener {
        void onFinish();
    }
}
