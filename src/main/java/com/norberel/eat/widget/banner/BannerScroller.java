/*
 * A Scroller whose five-argument startScroll replaces the duration it is given with its own
 * duration field. BannerPager sets that field from its duration setting.
 */
package com.norberel.eat.widget.banner;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

public final class BannerScroller extends Scroller {

    /**
     * Default of 250 ms, which BannerPager overwrites in onResume.
     */
    int duration = 250;

    public BannerScroller(Context context, Interpolator interpolator) {
        super(context, interpolator);
    }

    @Override
    public final void startScroll(int startX, int startY, int dx, int dy, int duration) {
        // The duration argument is ignored in favour of the field.
        super.startScroll(startX, startY, dx, dy, this.duration);
    }

    @Override
    public final void startScroll(int startX, int startY, int dx, int dy) {
        // The four-argument form keeps the standard Scroller default duration.
        super.startScroll(startX, startY, dx, dy);
    }
}
