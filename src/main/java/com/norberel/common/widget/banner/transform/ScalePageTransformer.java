/*
 * ViewPager page transformer that scales each page by its distance from the centre. It reports
 * each page as selected or deselected to an optional listener.
 */
package com.norberel.common.widget.banner.transform;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Shrinks the pages beside the centre one, down to MIN_SCALE one page away. The page nearest the
 * centre is reported as selected and every other page as deselected.
 */
public final class ScalePageTransformer implements ViewPager.PageTransformer {

    private static final float MIN_SCALE = 0.85F;

    private TransformListener listener;

    public interface TransformListener {
        void onPageSelected(View child);

        void onPageDeselected(View child);
    }

    public ScalePageTransformer(TransformListener listener) {
        this.listener = listener;
    }

    @Override
    public void transformPage(View page, float position) {
        // Example: position 0 gives scale 1.0. Position 0.5 gives 0.925. Position -1 or beyond
        // gives MIN_SCALE, 0.85.
        float offset = Math.min(Math.abs(position), 1.0F);
        float scale = 1.0F - offset * (1.0F - MIN_SCALE);
        page.setScaleX(scale);
        page.setScaleY(scale);
        if (listener != null) {
            // transformPage runs for every page on every scroll step, so the listener is called
            // again and again, not only when a page changes.
            if (offset < 0.5F) {
                listener.onPageSelected(page);
            } else {
                listener.onPageDeselected(page);
            }
        }
    }
}
