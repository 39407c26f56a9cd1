package com.norberel.eat.store;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.norberel.eat.R;
import com.norberel.eat.global.event.SessionIdUpdatedEvent;
import com.norberel.eat.location.state.StoreSelection;
import com.norberel.eat.personal.dialog.PrefsUtils;
import com.norberel.stubserver.StubServer;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Set-up shared by the catalogue tests: store 101 is chosen and the app holds a visitor session of
 * the stub server, as after the start.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2000dp")
public abstract class CatalogueTest {

    protected StubServer server;
    protected StubServer.Session session;

    @Before
    public void chooseStore() {
        server = StubServer.current;
        StoreSelection.getInstance().storeId = 101;
        StoreSelection.getInstance().storeSelected = true;
        session = server.newSession();
        PrefsUtils.setSessionId(RuntimeEnvironment.getApplication(), session.id);
        EventBus.getDefault().post(new SessionIdUpdatedEvent());
    }

    /** Runs the main looper (its clock too, for animations and timers) until done holds. */
    protected static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The count of requests to the path so far. */
    protected int requests(String path) {
        int n = 0;
        for (StubServer.Req req : server.requests) {
            if (req.path.equals(path)) {
                n++;
            }
        }
        return n;
    }

    /** The titles of the product rows the list shows, laid out on a tall screen. */
    protected static List<String> titles(RecyclerView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.list_title)).getText().toString());
        }
        return titles;
    }
}
