/*
 * Draws a divider drawable between RecyclerView items and reserves room for it through item
 * offsets. The drawable starts as the theme's listDivider, and useOrderDivider swaps in an app
 * drawable. The constructor sets the orientation to vertical, so dividers sit below items and span
 * the list's width inside its padding.
 */
package com.norberel.common.widget.recycler;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.norberel.eat.R;

public final class DividerDecoration extends RecyclerView.ItemDecoration {
    private Context mContext;

    public static final int[] ATTRS = new int[]{
            android.R.attr.listDivider
    };
    private Drawable divider;
    private int orientation;

    public DividerDecoration(Context context) {
        mContext = context;
        orientation = LinearLayoutManager.VERTICAL;

        TypedArray a = context.obtainStyledAttributes(ATTRS);
        // Index 0 is listDivider, the only attribute requested.
        divider = a.getDrawable(0);
        a.recycle();
    }

    public final void useOrderDivider() {
        divider = mContext.getResources().getDrawable(R.drawable.order_list_dvd_bg);
    }

    /**
     * The two-argument onDraw is the older overload, which ItemDecoration's default three-argument
     * onDraw calls; it paints beneath the items.
     */
    @Override
    public final void onDraw(Canvas c, RecyclerView parent) {
        if (orientation == LinearLayoutManager.VERTICAL) {
            // Dividers stretch across the list between its left and right padding.
            int left = parent.getPaddingLeft();
            int right = parent.getWidth() - parent.getPaddingRight();

            int childCount = parent.getChildCount();
            // Stops before the last visible child, so 4 children get 3 dividers; the offsets still
            // reserve space under every item.
            for (int i = 0; i < childCount - 1; i++) {
                View child = parent.getChildAt(i);

                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

                // The divider starts just past the child's bottom margin and is as tall as the
                // drawable's intrinsic height.
                int top = child.getBottom() + params.bottomMargin;
                int bottom = top + divider.getIntrinsicHeight();

                divider.setBounds(left, top, right, bottom);
                divider.draw(c);
            }
        } else {
            int top = parent.getPaddingTop();
            int bottom = parent.getHeight() - parent.getPaddingBottom();

            int childCount = parent.getChildCount();
            for (int i = 0; i < childCount - 1; i++) {
                View child = parent.getChildAt(i);

                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

                int left = child.getRight() + params.rightMargin;
                int right = left + divider.getIntrinsicHeight();

                divider.setBounds(left, top, right, bottom);
                divider.draw(c);
            }
        }
    }

    @Override
    public final void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (orientation == LinearLayoutManager.VERTICAL) {
            // Every item, including the last, is pushed apart by the divider's height.
            outRect.set(0, 0, 0, divider.getIntrinsicHeight());
        } else {
            outRect.set(0, 0, divider.getIntrinsicWidth(), 0);
        }
    }

}
