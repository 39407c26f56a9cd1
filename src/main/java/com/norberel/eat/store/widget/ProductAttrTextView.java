/*
 * A text view that draws a light horizontal line along its bottom edge after its normal content.
 * The line is about 2 dp from the bottom, and callers can turn it off.
 */
package com.norberel.eat.store.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.norberel.common.util.UiUtils;
import com.norberel.eat.R;

public class ProductAttrTextView extends AppCompatTextView {

    private Paint linePaint = new Paint();

    /**
     * Starts as 1 but is always replaced with the 2 dp value in pixels during construction.
     */
    private int lineWidth = 1;

    private boolean drawLine = true;

    public ProductAttrTextView(Context context) {
        super(context);
        init();
    }

    public ProductAttrTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ProductAttrTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Every constructor calls this, so the paint and the line offset are ready before the first
     * draw.
     */
    private void init() {
        lineWidth = UiUtils.dpToPx(getContext(), 2.0F);
        linePaint.setAntiAlias(true);
        linePaint.setTextSize(lineWidth);
        linePaint.setColor(getResources().getColor(R.color.color_f4f4f4));
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The line is drawn after the superclass has finished drawing, so it sits on top of the
        // text and background.
        super.dispatchDraw(canvas);

        int width = getWidth();
        int height = getHeight();

        Rect rect = new Rect();
        getGlobalVisibleRect(rect);

        if(drawLine) {
            // The line's y position is the height minus lineWidth. For example, at 2 pixels per dp
            // lineWidth is 4, so a 100 px tall view gets its line at y = 96. The end x,
            // width+lineWidth, reaches past the right edge and is clipped there.
            canvas.drawLine(0, height-lineWidth, width+lineWidth, height-lineWidth, linePaint);
        }
    }

    /**
     * This does not call invalidate(), so the change appears only when the view next redraws.
     */
    public void setDrawLine(boolean drawLine) {
        this.drawLine = drawLine;
    }
}
