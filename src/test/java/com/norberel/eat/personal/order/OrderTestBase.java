/*
 * Shared set-up and lookups for the order, after-sales and invoice screen tests. Before each test
 * the user is dropped and member 10001 is logged in. After each test the screens close and the
 * application is unregistered from the EventBus. The helpers read started intents off the
 * Robolectric queue and find stored orders and applications in the stub server's data by id. They
 * also read views: whether one is shown, its text, the list of a status page, and that list's rows
 * after a forced layout.
 */
package com.norberel.eat.personal.order;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.norberel.eat.R;
import com.norberel.eat.ScreenTestBase;
import com.norberel.eat.widget.smartrefresh.RecySmartRefreshLayout;
import com.norberel.stubserver.StubApp;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * Set-up of the order, after-sales and invoice tests: member 10001 logged in with a token of the
 * server (whose seeded orders and applications the tests use), and the screens closed after each test.
 */
public abstract class OrderTestBase extends ScreenTestBase {

    @Before
    public void loggedIn() throws Exception {
        // Dropping the user first makes each test start from a fresh login.
        dropUser();
        StubApp.login("10001");
    }

    @After
    @Override
    public void closeScreens() {
        super.closeScreens();
        EventBus.getDefault().unregister(app);
    }

    /** The screen the activity started last, started as the intent says. */
    protected <T extends Activity> T next(Activity from, Class<T> type) {
        // Takes the next started intent off the queue, so a test must have drained any older ones
        // first.
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
            // Fails with the intent in the message when nothing, or another screen, was started.
            throw new AssertionError("started " + intent);
        }
        return start(type, intent);
    }

    protected static String startedName(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Also removes the intent from the queue, and returns null once none is left.
        return intent == null ? null : intent.getComponent().getClassName();
    }

    protected JsonObject order(long orderId) {
        // Returns null when the server's orders hold no such id.
        return find("orders", "orderId", orderId);
    }

    protected JsonObject reverse(long reverseId) {
        return find("reverses", "reverseId", reverseId);
    }

    private JsonObject find(String list, String key, long id) {
        // Scans the server's array in order and returns the first entry whose key matches the id.
        for (JsonElement e : server.array(list)) {
            if (e.getAsJsonObject().get(key).getAsLong() == id) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    protected static boolean shown(View root, int id) {
        View view = root.findViewById(id);
        // Returns false when the view is absent. isShown also requires every ancestor to be
        // visible.
        return view != null && view.isShown();
    }

    protected static String text(View root, int id) {
        // Throws if the id is missing or the view is not a TextView.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The list of the status page of an order or invoice list screen. */
    protected static RecyclerView page(FragmentActivity list, int statusType) {
        for (Fragment f : list.getSupportFragmentManager().getFragments()) {
            // Fragments whose view isn't created yet are skipped, so a status page is found only
            // once it has been shown.
            if (f.getArguments().getInt("statusType") == statusType && f.getView() != null) {
                return ((RecySmartRefreshLayout) f.getView().findViewById(R.id.order_list_recy)).getRecyclerView();
            }
        }
        throw new AssertionError("no page " + statusType);
    }

    /** The rows the list now shows, laid out. */
    protected static List<View> rows(RecyclerView list) {
        // A RecyclerView lays out its rows only in a layout pass, which the test forces at 1080 by
        // 20000 pixels. The tall height lets every row of the seeded lists be laid out, so the
        // child count equals the row count.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(list.getChildAt(i));
        }
        return rows;
    }

    protected static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** Lets the requests of a screen come back when there is nothing else to wait for. */
    protected static void settle() {
        // Used after an awaited request to give its reply time to reach the screen.
        StubApp.settle(800);
    }
}
