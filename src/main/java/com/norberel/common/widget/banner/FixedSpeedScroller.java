/*
 * A Scroller for the banner's ViewPager that ignores the requested duration and scrolls for
 * duration milliseconds, or for zero while instantScroll is set, which EatBanner uses for its
 * unseen jumps off padding pages.
 */
package com.norberel.common.widget.banner;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

public final class FixedSpeedScroller extends Scroller {
    public int duration = 360;

    boolean instantScroll;

    public FixedSpeedScroller(Context mContext, Interpolator interpolator) {
        super(mContext, interpolator);
    }

    @Override public void startScroll(int startX, int startY, int dx,
            int dy, int duration) {
        super.startScroll(startX, startY, dx, dy, instantScroll ? 0 : this.duration);
    }

    @Override public void startScroll(int startX, int startY, int dx, int dy) {
        super.startScroll(startX, startY, dx, dy, instantScroll ? 0 : this.duration);
    }
}
