/*
 * A single Robolectric test builds a three-page BannerPager whose adapter adds each page's view
 * itself. It binds a BannerIndicator with three dots to the pager and records page selections
 * through a PageChangeAdapter. It then starts auto-scroll with a short delay and a long period,
 * lets exactly one step fire, and stops it. The checks are that the pager moved from position 2 to
 * 3, that the listener heard this as page 0, and that the first dot now shows the selected
 * drawable.
 */
package com.norberel.eat.widget.banner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norberel.eat.R;
import com.norberel.eat.widget.banner.pager.PageChangeAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The auto-scrolling banner runs on past its last page to the first one, and its dots follow. */
@RunWith(RobolectricTestRunner.class)
public class BannerPagerTest {

    @Test
    public void autoScrollWrapsFromLastPageToFirst() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        SparseArray<TextView> pages = new SparseArray<>();
        for (int i = 0; i < 3; i++) {
            TextView page = new TextView(context);
            page.setText(String.valueOf(i));
            pages.put(i, page);
        }
        BannerPager pager = new BannerPager(context);
        pager.setAdapter(new BannerAdapter<TextView>(pages) {
            @Override
            protected View createView(ViewGroup container, int position) {
                // Adds the stored page view for this position to the container and returns that
                // same view.
                container.addView(views.get(position));
                return views.get(position);
            }
        });
        BannerIndicator indicator = new BannerIndicator(context);
        // Order matters here: the indicator is bound to the pager and given its size and drawables
        // before createIndicators builds the three dots.
        indicator.setIndicatorWithPager(pager);
        indicator.setIndicatorSize(3);
        indicator.setIndicatorDrawables();
        indicator.createIndicators();
        final List<Integer> selected = new ArrayList<>();
        pager.setOnPageChangeListener(new PageChangeAdapter() {
            @Override
            public void onPageSelected(int position) {
                selected.add(position);
            }
        });

        // The listener is already registered, so this call records 2; position 2 is the last of
        // three pages, so the next auto step runs past the end.
        pager.setCurrentItem(2);
        // First step after 50 ms; a one-minute period ensures no second step falls inside the 300
        // ms wait.
        pager.setDelay(50);
        pager.setPeriod(60000);
        pager.onResume();
        // A real-time wait for the delay to pass; idling afterwards runs whatever the scroll step
        // queued on the main looper.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        // Stops auto-scrolling before the assertions.
        pager.onDestroy();

        // The pager counts on past the last page to position 3, while the listener and the dots
        // see page 0, since 3 % 3 = 0.
        assertEquals(3, pager.getCurrentItem());
        assertEquals("[2, 0]", selected.toString());
        ImageView firstDot = (ImageView) indicator.getChildAt(0);
        assertEquals(R.drawable.indicator_slt, shadowOf(firstDot.getDrawable()).getCreatedFromResId());
    }
}
