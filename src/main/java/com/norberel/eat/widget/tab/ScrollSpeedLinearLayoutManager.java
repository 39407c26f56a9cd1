/*
 * LinearLayoutManager whose smoothScrollToPosition uses a LinearSmoothScroller with a fixed time
 * per pixel, taken from scrollFactor. The scroll direction still comes from the layout manager's
 * own computeScrollVectorForPosition.
 */
package com.norberel.eat.widget.tab;

import android.content.Context;
import android.graphics.PointF;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.LinearSmoothScroller;
import android.util.DisplayMetrics;

public class ScrollSpeedLinearLayoutManager extends LinearLayoutManager {

    Context context;

    public ScrollSpeedLinearLayoutManager(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * 滚动速率,数值越小,滚动越快
     */
    float scrollFactor = 0.03f;

    /**
     * 平滑滚动到指定位置,滚动速度由scrollFactor决定。
     */
    @Override
    public final void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        LinearSmoothScroller linearSmoothScroller =
                new LinearSmoothScroller(recyclerView.getContext()) {
                    @Override
                    public final PointF computeScrollVectorForPosition(int targetPosition) {
                        // Delegating to the outer layout manager makes the scroller follow its
                        // orientation and layout direction.
                        return ScrollSpeedLinearLayoutManager.this.computeScrollVectorForPosition(targetPosition);
                    }

                    @Override
                    protected final float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                        // The result is milliseconds per pixel, and dividing by density keeps the
                        // speed the same per dp across screens. At density 2, 0.03 / 2 = 0.015 ms
                        // per pixel, so 1000 px (500 dp) take about 15 ms.
                        return scrollFactor / displayMetrics.density;
                    }
                };

        //设置目标项的位置
        linearSmoothScroller.setTargetPosition(position);

        startSmoothScroll(linearSmoothScroller);
    }
}
