/*
 * Spaces items of a two-column grid so that the outer edges and the gap between columns all equal
 * the horizontal spacing, with top spacing above the first row and bottom spacing below every
 * item.
 */
package com.norberel.common.widget.recycler;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public final class GridSpacingDecoration extends RecyclerView.ItemDecoration {
    private int spanCount = 2;
    private int horizontalSpacing;
    private int verticalSpacing;
    private boolean includeEdge;

    public GridSpacingDecoration(int spacing) {
        this(spacing, spacing);
    }

    private GridSpacingDecoration(int horizontalSpacing, int verticalSpacing) {
        this.horizontalSpacing = horizontalSpacing;
        this.verticalSpacing = verticalSpacing;
        includeEdge = true;
    }

    @Override public final void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // The column comes from the adapter position, assuming items fill the columns in order.
        int column = position % spanCount;

        if (includeEdge) {
            // With spacing 20, column 0 gets left 20 and right 10, and column 1 gets left 10 and
            // right 20, so each gap is 20 and both columns keep equal width.
            outRect.left = horizontalSpacing - column * horizontalSpacing / spanCount;
            outRect.right = (column + 1) * horizontalSpacing / spanCount;

            if (position < spanCount) {
                outRect.top = verticalSpacing;
            }
            outRect.bottom = verticalSpacing;
        } else {
            outRect.left = column * horizontalSpacing / spanCount;
            outRect.right = horizontalSpacing - (column + 1) * horizontalSpacing / spanCount;
            if (position >= spanCount) {
                outRect.top = verticalSpacing;
            }
        }
    }

}
