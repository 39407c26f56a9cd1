/*
 * A ScrollView that records, on each touch-down, whether its content is scrolled to the bottom,
 * and on later moves clears a drag flag once the finger has risen more than 2 px while at the
 * bottom; every touch event still goes on to the normal ScrollView handling. Each scroll change is
 * reported as the new vertical offset to one optional listener, and the content's scroll range is
 * measured once, on the first scroll change.
 */
package com.norberel.eat.widget.draglayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * 可拖拽的ScrollView
 */

public class DragScrollView extends ScrollView {

    public DragScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public DragScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DragScrollView(Context context) {
        this(context, null);
    }

    // 是否能拖拽
    private boolean dragEnabled = true;

    // 按下时手指的Y坐标
    private float lastTouchY = 0;

    // scrollview内容的可滚动范围
    private int scrollRange = -1;

    // 是否滚到底
    private boolean atBottom = true;

    private ScrollListener scrollListener;


    @Override
    public boolean dispatchTouchEvent(MotionEvent e) {

        // 判断是否滚到底部
        if (e.getAction() == MotionEvent.ACTION_DOWN) { // 按下时
            lastTouchY = e.getRawY();
            dragEnabled = true;
            // Until the first scroll change scrollRange is still -1, so this test fails and
            // atBottom is false; e.g. with a range of 2000 and a height of 800, a scrollY of 1198
            // or more counts as the bottom, allowing 2 px of slack.
            if (scrollRange > 0 && getScrollY() + getMeasuredHeight() >= scrollRange - 2) {
                atBottom = true;
            } else {
                atBottom = false;
            }
        } else if (e.getAction() == MotionEvent.ACTION_MOVE) {
            // 已在底部且手指向上移动超过2像素时，不再允许拖拽
            if (dragEnabled && atBottom) {
                if (lastTouchY - e.getRawY() > 2) {
                    dragEnabled = false;
                }
            }
        }
        return super.dispatchTouchEvent(e);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // -1 marks the range as not yet measured; it is read once here and then kept for the life
        // of the view.
        if (scrollRange < 0) {
            scrollRange = computeVerticalScrollRange();
        }
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollListener != null) {
            // t is the new vertical scroll offset in pixels.
            scrollListener.onScroll(t);
        }
    }

    @Override
    protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
    }

    public void setOnScrollListener(ScrollListener listener) {
        this.scrollListener = listener;
    }

    public interface ScrollListener {
        void onScroll(int scrolledDistance);
    }
}
