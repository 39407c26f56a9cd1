/*
 * Touch listener that forwards every touch on the view it is attached to into the given banner's
 * viewPager.
 */
package com.norberel.common.widget.banner;

import android.view.MotionEvent;
import android.view.View;

public final class PagerTouchForwarder implements View.OnTouchListener {
    final EatBanner banner;

    public PagerTouchForwarder(EatBanner banner) {
        this.banner = banner;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Passes every touch on the attached view to the pager, so swipes there turn pages. The
        // pager's result is returned as the handled flag.
        return banner.viewPager.dispatchTouchEvent(event);
    }
}
