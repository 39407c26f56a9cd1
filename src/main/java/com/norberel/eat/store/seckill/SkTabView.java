/*
 * One cell of the tab strip. It inflates its layout in the constructor and shows a tab's status
 * text, start time and background colour. bind sizes the cell from the tab count and picks the
 * text from the tab's state. For a tab that has not started, the text depends on how many calendar
 * days away its start is. setArrowExpanded redraws the background and arrow for the tab last
 * bound, so bind must come before it.
 */
package com.norberel.eat.store.seckill;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.norberel.common.util.DateUtils;
import com.norberel.common.util.UiUtils;
import com.norberel.eat.R;
import com.norberel.eat.store.domain.OutSeckillData;

import java.util.Calendar;

public class SkTabView extends FrameLayout {
    public SkTabView(Context context) {
        this(context, null);
    }

    public SkTabView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SkTabView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        addView(View.inflate(getContext(), R.layout.view_seckill_tab_cell, null));
        background = findViewById(R.id.sk_tab_bg);
        statusText = findViewById(R.id.sk_status);
        timeText = findViewById(R.id.sk_time);
        arrowImage = findViewById(R.id.sk_tab_arrow);
        divider = findViewById(R.id.sk_line);
    }

    private View background;
    private TextView statusText;
    private TextView timeText;
    private ImageView arrowImage;
    private OutSeckillData.TabModel tab;
    public View divider;

    /**
     * The count the width was last computed for; 0 means the width has not been set yet.
     */
    private int tabCount = 0;

    public void bind(OutSeckillData.TabModel model, int count) {
        this.tab = model;
        // The width is recomputed only when the count changes and is not 0. It is also skipped
        // when both the old and new counts are 5 or more, since they give the same width.
        if ((count >= 5 && tabCount >= 5) || tabCount == count || count == 0) {

        } else {
            this.tabCount = count;
            //按照4.5个计算
            double width = UiUtils.getScreenWidth() / Math.min(4.5, count);
            FrameLayout.LayoutParams layoutParams = (LayoutParams) getLayoutParams();
            layoutParams.width = (int) width;
            setLayoutParams(layoutParams);
            requestLayout();
        }

        if (this.tab != null) {
            Resources res = getResources();
            int bgColor = res.getColor(R.color.color_54000000);

            String text = res.getString(R.string.sk_will);
            if (tab.isStart()) {
                text = res.getString(R.string.sk_begin);
                bgColor = res.getColor(R.color.color_87d42a1d);

            } else if (tab.isEnd()) {
                text = res.getString(R.string.sk_end);

            } else if (tab.isWill()) {
                // Both times are moved to midnight so the gap counts calendar days, not 24-hour
                // periods. For example, a current time late on day 10 and a start early on day 12
                // give a gap of 2.
                long star = tab.curTime;
                long end = tab.startTime;

                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(star);
                calendar.set(Calendar.HOUR_OF_DAY, 0);
                calendar.set(Calendar.MINUTE, 0);
                calendar.set(Calendar.SECOND, 0);
                calendar.set(Calendar.MILLISECOND, 0);
                Calendar calendarEnd = Calendar.getInstance();
                calendarEnd.setTimeInMillis(end);
                calendarEnd.set(Calendar.HOUR_OF_DAY, 0);
                calendarEnd.set(Calendar.MINUTE, 0);
                calendarEnd.set(Calendar.SECOND, 0);
                calendarEnd.set(Calendar.MILLISECOND, 0);

                long gap = (calendarEnd.getTime().getTime() - calendar.getTime().getTime()) / 86400000;
                gap = Math.abs(gap);
                // A gap of 1 uses the "tomorrow" text, and a larger gap shows the start's day of
                // month with a fixed suffix. A gap of 0 keeps the default text.
                if (gap == 1) {
                    text = res.getString(R.string.sk_start_tomor);
                } else if (gap > 1) {
                    text = DateUtils.formatDate(tab.startTime, "d日") + "开抢";
                } else {
                    text = res.getString(R.string.sk_will);
                }
            }
            statusText.setText(text);
            background.setBackgroundColor(bgColor);

            String time = DateUtils.formatDate(tab.startTime, "HH:mm");
            timeText.setText(time);
        }
    }

    public void setArrowExpanded(boolean expand) {
        Resources res = getResources();
        // Resource 0 leaves the arrow empty. A started tab always gets the red background and gets
        // a red arrow only when expanded; a not-started tab changes colour and arrow only when
        // expanded.
        int arrowRes = 0;
        int bgColor = res.getColor(R.color.color_54000000);
        if (tab != null) {
            if (tab.isStart()) {
                bgColor = res.getColor(R.color.color_87d42a1d);
                if (expand) {
                    arrowRes = R.drawable.sk_rd_dw_arw;
                }
            } else if (tab.isWill()) {
                if (expand) {
                    arrowRes = R.drawable.sk_bk_dw_arw;
                    bgColor = res.getColor(R.color.color_87000000);
                }
            }
        }

        arrowImage.setImageResource(arrowRes);
        background.setBackgroundColor(bgColor);
    }
}
