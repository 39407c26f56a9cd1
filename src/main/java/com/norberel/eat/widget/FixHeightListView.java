/*
 * A list view that asks to be as tall as all of its rows together, so it lays every row out at
 * full height instead of scrolling within a limited height.
 */
package com.norberel.eat.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class FixHeightListView extends ListView {

    public FixHeightListView(Context context) {
        super(context);
    }

    public FixHeightListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FixHeightListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Very large AT_MOST height so the list measures all of its rows
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
