/*
 * Robolectric tests for RecySmartRefreshLayout placed inside an Activity. setUp sets the layout as
 * the content view and idles the looper so attaching completes, then finds its EatHeader and
 * EatTextFooter among its direct children by type. The first test checks that the header's frame
 * animation runs only between autoRefresh and finishRefresh. The second counts load-more callbacks
 * and checks that the footer swaps its loading view for the tip text once the tip is switched on.
 */
package com.norberel.eat.widget.smartrefresh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** The list refresh layout: its header animates while refreshing, its footer shows loading or the tip. */
@RunWith(RobolectricTestRunner.class)
public class RecySmartRefreshLayoutTest {

    private RecySmartRefreshLayout layout;
    private EatHeader header;
    private EatTextFooter footer;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        layout = new RecySmartRefreshLayout(activity);
        activity.setContentView(layout);
        // Runs whatever the layout queued while being attached, before its children are scanned.
        shadowOf(Looper.getMainLooper()).idle();
        // Only direct children are searched; if either view is missing, its field stays null and
        // the test fails on first use.
        for (int i = 0; i < layout.getChildCount(); i++) {
            View child = layout.getChildAt(i);
            if (child instanceof EatHeader) {
                header = (EatHeader) child;
            } else if (child instanceof EatTextFooter) {
                footer = (EatTextFooter) child;
            }
        }
    }

    @Test
    public void headerAnimatesOnlyWhileRefreshing() {
        // Assumes the header's first child is an ImageView whose drawable is an AnimationDrawable;
        // the casts fail otherwise.
        AnimationDrawable animation = (AnimationDrawable) ((ImageView) header.getChildAt(0)).getDrawable();
        layout.autoRefresh();
        assertTrue(animation.isRunning());

        layout.finishRefresh();
        assertFalse(animation.isRunning());
    }

    @Test
    public void footerShowsLoadingThenTheTip() {
        final int[] loads = {0};
        layout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                loads[0]++;
            }
        });
        layout.autoLoadmore();
        // The listener has already run exactly once by the time autoLoadmore returns.
        assertEquals(1, loads[0]);
        assertEquals(View.VISIBLE, footer.loadingView.getVisibility());

        layout.finishLoadmore();
        assertEquals(View.GONE, footer.loadingView.getVisibility());
        // One second of looper time lets the finished load run out before the next load starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        // with the tip on, the next load shows the bottom tip instead of the dots
        layout.setOpenTip(true);
        // With the tip on and a null bottom tip, the footer falls back to the fixed text asserted
        // below.
        layout.setBottomTip(null);
        layout.autoLoadmore();
        assertEquals(View.VISIBLE, footer.tipText.getVisibility());
        assertEquals("没有更多了", footer.tipText.getText().toString());
    }
}
