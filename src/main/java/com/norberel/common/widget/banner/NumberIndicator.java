/*
 * A small counter label for the banner, with white 10sp text, a background drawable and 5dp side
 * padding; EatBanner sets its text to current/total and toggles its visibility.
 */
package com.norberel.common.widget.banner;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.AppCompatTextView;

import com.norberel.base.AppRes;
import com.norberel.common.util.UiUtils;

/** 计数器样式的指示器 */
public class NumberIndicator extends AppCompatTextView {

    public NumberIndicator(Context mContext) {
        super(mContext);
        setTextColor(Color.WHITE);
        setTextSize(10.0F);
        setBackgroundResource(AppRes.drawable.text_indicator_bg);
        int dp = UiUtils.dpToPx(mContext, 5.0F);
        setPadding(dp, 0, dp, 0);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
