/*
 * Robolectric tests drive a WheelView of ten text items with synthetic touch sequences, then check
 * three things: the order of listener events, the final current item, and which child is drawn in
 * the middle row. setUp installs the adapter and registers a changing listener and a scrolling
 * listener, both appending to the shared events list. It then measures and lays out the wheel at
 * 200 by 250 px and records a base time. touch() places every event at an offset from that base
 * time, so it relies on setUp having run first.
 */
package com.norberel.eat.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norberel.eat.widget.wheel.OnWheelChangedListener;
import com.norberel.eat.widget.wheel.OnWheelScrollListener;
import com.norberel.eat.widget.wheel.WheelView;
import com.norberel.eat.widget.wheel.adapter.AbstractWheelAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The wheel picker: a drag or fling ends on one item, and the listeners hear of each step. */
@RunWith(RobolectricTestRunner.class)
public class WheelViewTest {

    /**
     * Rebuilt by setUp for each test, so state never carries over between tests.
     */
    private WheelView wheel;
    /**
     * Shared log that both listeners write to, as "old>new" for a change and "started" or
     * "finished at n" for scrolling; tests compare its toString against an expected list.
     */
    private final List<String> events = new ArrayList<>();
    /**
     * Base uptime; touch() uses it as the gesture's down time and adds each event's offset to it
     * for the event time.
     */
    private long time;

    @Before
    public void setUp() {
        Context context = RuntimeEnvironment.getApplication();
        wheel = new WheelView(context);
        // Ten items, each a TextView reading "item n", so valid indexes run from 0 to 9 and 9 is
        // the last item a scroll can stop on.
        wheel.setViewAdapter(new AbstractWheelAdapter(context) {
            @Override
            public int getItemsCount() {
                return 10;
            }

            @Override
            public View getItemView(int index, View convertView, ViewGroup parent) {
                // Reuses convertView when one is given; the cast holds only because this adapter
                // never hands out anything but TextViews.
                TextView text = convertView == null ? new TextView(context) : (TextView) convertView;
                text.setText(getItemText(index));
                return text;
            }

            @Override
            protected CharSequence getItemText(int index) {
                return "item " + index;
            }
        });
        wheel.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView w, int oldValue, int newValue) {
                events.add(oldValue + ">" + newValue);
            }
        });
        wheel.addScrollingListener(new OnWheelScrollListener() {
            @Override
            public void onScrollingStarted(WheelView w) {
                events.add("started");
            }

            @Override
            public void onScrollingFinished(WheelView w) {
                events.add("finished at " + w.getCurrentItem());
            }
        });
        // five rows of 50 px; the middle row starts at 100
        wheel.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(250, View.MeasureSpec.EXACTLY));
        wheel.layout(0, 0, 200, 250);
        // Taken after layout so that every event of a gesture shares one down time and differs
        // only in offset.
        time = SystemClock.uptimeMillis();
    }

    private void touch(int action, float y, long at) {
        // x is fixed at 100, the horizontal middle of the 200 px wheel; only y varies, and meta
        // state is 0. Recycling after dispatch returns the event to the pool.
        MotionEvent event = MotionEvent.obtain(time, time + at, action, 100, y, 0);
        wheel.dispatchTouchEvent(event);
        event.recycle();
    }

    private String middleText() {
        for (int i = 0; i < wheel.getChildCount(); i++) {
            View child = wheel.getChildAt(i);
            // Top 100 is the middle row per the layout comment in setUp; if no child sits exactly
            // there, for example while the wheel is still between rows, this returns null.
            if (child.getTop() == 100) {
                return ((TextView) child).getText().toString();
            }
        }
        return null;
    }

    @Test
    public void slowDragSettlesOnNearestItem() {
        // The finger moves from 200 to 80, 120 px up. It then holds still at 80 from 60 ms to 600
        // ms, so the release comes after a long pause with no movement and behaves as a slow drag,
        // not a fling.
        touch(MotionEvent.ACTION_DOWN, 200, 0);
        touch(MotionEvent.ACTION_MOVE, 170, 20);
        touch(MotionEvent.ACTION_MOVE, 110, 40);
        touch(MotionEvent.ACTION_MOVE, 80, 60);
        touch(MotionEvent.ACTION_MOVE, 80, 600);
        touch(MotionEvent.ACTION_UP, 80, 610);
        // Advances the main looper's clock by one second so the settle animation that follows the
        // release can run to its end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        // 120 px up is 2.4 rows: the wheel passes item 1, then settles back on item 2
        assertEquals("[started, 0>1, 1>2, finished at 2]", events.toString());
        assertEquals(2, wheel.getCurrentItem());
        assertEquals("item 2", middleText());
    }

    @Test
    public void flingStopsAtLastItem() {
        // Starts near the end; clearing drops the change event that setCurrentItem itself
        // produced.
        wheel.setCurrentItem(7);
        events.clear();
        // 140 px up within 30 ms is a fast stroke, enough to carry past the last item, but with
        // ten items the wheel can only stop at 9.
        touch(MotionEvent.ACTION_DOWN, 240, 0);
        touch(MotionEvent.ACTION_MOVE, 200, 10);
        touch(MotionEvent.ACTION_MOVE, 150, 20);
        touch(MotionEvent.ACTION_UP, 100, 30);
        // Five seconds of looper time for the fling and its settle to run out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));

        // Only the last event is checked, because how many single steps the fling reports along
        // the way depends on its distance.
        assertEquals("finished at 9", events.get(events.size() - 1));
        assertEquals(9, wheel.getCurrentItem());
        assertEquals("item 9", middleText());
    }
}
