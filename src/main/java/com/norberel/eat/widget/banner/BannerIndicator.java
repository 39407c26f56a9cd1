/*
 * Draws a row of dot ImageViews that marks which page of a ViewPager is current. The setup order
 * is setIndicatorDrawables, setIndicatorSize, then createIndicators. setIndicatorWithPager then
 * keeps the selected dot in step with page changes by calling setCurrentIndicator. With a
 * BannerPager, the page changes arrive as real positions, so the dots stay within the real item
 * count.
 */
package com.norberel.eat.widget.banner;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.norberel.eat.R;
import com.norberel.eat.widget.banner.pager.PageChangeAdapter;

import java.util.ArrayList;
import java.util.List;

public class BannerIndicator extends LinearLayout {

    private List<ImageView> indicatorViews = new ArrayList<ImageView>();
    private int defaultIndicatorRes;
    private int selectedIndicatorRes;
    private int indicatorSize;
    private LinearLayout.LayoutParams indicatorLayoutParams;
    private ViewPager viewPager;

    /**
     * Reads the clicked view's Integer tag as the page to show. A missing or non-Integer tag
     * selects page 0.
     */
    OnClickListener pageClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            Object obj = v.getTag();
            int position = 0;
            if (null != obj && obj instanceof Integer)
                position = ((Integer) obj).intValue();

            if (viewPager != null) {
                viewPager.setCurrentItem(position);
            }
        }
    };

    public BannerIndicator(Context context) {
        this(context, null);
    }

    public BannerIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BannerIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // One LayoutParams object is shared by every dot. It sets only a left margin, so the dots
        // are spaced apart, and the first dot is offset from the row's start.
        indicatorLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        int margin = (int) getResources().getDimension(R.dimen.indicator_margin);
        indicatorLayoutParams.setMargins(margin, 0, 0, 0);
    }

    /**
     * A BannerPager reports real positions to its own listener list. Any other pager is given the
     * listener through pager.addOnPageChangeListener.
     */
    public void setIndicatorWithPager(ViewPager pager) {
        this.viewPager = pager;

        // Each call builds a new listener and adds it, so calling again with the same pager
        // registers a second listener.
        PageChangeAdapter onPageChangeListener = new PageChangeAdapter() {
            @Override
            public void onPageSelected(int realPosition) {
                setCurrentIndicator(realPosition);
            }
        };

        if (pager instanceof BannerPager) {
            ((BannerPager) pager).setOnPageChangeListener(onPageChangeListener);
        } else {
            pager.addOnPageChangeListener(onPageChangeListener);
        }
    }

    /**
     * Must run before createIndicators and setCurrentIndicator, because both of them read these
     * two drawable ids.
     */
    public final void setIndicatorDrawables() {
        defaultIndicatorRes = R.drawable.indicator_def;
        selectedIndicatorRes = R.drawable.indicator_slt;
    }

    public void setCurrentIndicator(int position) {
        int count = indicatorViews.size();
        // A position at or past the dot count is ignored, which leaves the current selection
        // unchanged. For a negative position, no index matches, so every dot is set to the default
        // drawable. Example: with 3 dots, position 1 selects the middle dot and resets the other
        // two.
        if (position < count) {
            for (int i = 0; i < count; i++) {
                ImageView indicator = indicatorViews.get(i);
                if (null != indicator) {
                    if (position == i) {
                        indicator.setImageResource(selectedIndicatorRes);
                    } else {
                        indicator.setImageResource(defaultIndicatorRes);
                    }
                }
            }
        }
    }

    public void setIndicatorSize(int count) {
        this.indicatorSize = count;
    }

    /**
     * Rebuilds the dots from scratch, using the size given to setIndicatorSize, and selects the
     * first one. With a size of 0 no dots are made, and setCurrentIndicator(0) then changes
     * nothing.
     */
    public final void createIndicators() {
        int count = indicatorSize;
        removeAllViews();
        if (indicatorViews != null) {
            indicatorViews.clear();
        }
        for (int i = 0; i < count; i++) {
            ImageView imageView = new ImageView(getContext());
            imageView.setImageResource(defaultIndicatorRes);
            addView(imageView, indicatorLayoutParams);
            indicatorViews.add(imageView);
        }
        setCurrentIndicator(0);
    }

}
