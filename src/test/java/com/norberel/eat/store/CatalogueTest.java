/*
 * Shared set-up for the catalogue screen tests: before each test, store 101 is selected and a
 * fresh visitor session is made. Subclasses then wait with waitFor, count requests per path with
 * requests, and read the texts of the laid-out rows with titles and texts. The tall screen
 * qualifier lets more rows be laid out, so the row readers see more of the list.
 */
package com.norberel.eat.store;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.norberel.eat.R;
import com.norberel.eat.ScreenTestBase;
import com.norberel.eat.location.state.StoreSelection;
import com.norberel.stubserver.StubApp;
import com.norberel.stubserver.StubServer;

import org.junit.Before;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Set-up shared by the catalogue tests: store 101 is chosen and the app holds a visitor session of
 * the stub server, as after the start.
 */
@Config(qualifiers = "w360dp-h2000dp")
public abstract class CatalogueTest extends ScreenTestBase {

    /**
     * Replaced before every test, so no cart or login state carries over between tests.
     */
    protected StubServer.Session session;

    @Before
    public void chooseStore() {
        // The store is chosen before the session is made, as after the start.
        StoreSelection.getInstance().storeId = 101;
        StoreSelection.getInstance().storeSelected = true;
        session = StubApp.newSession();
    }

    /** Runs the main looper (its clock too, for animations and timers) until done holds. */
    protected static void waitFor(BooleanSupplier done) {
        // The condition goes to StubApp.await together with a 50 ms Duration.
        StubApp.await(done, Duration.ofMillis(50));
    }

    /** The count of requests to the path so far. */
    protected int requests(String path) {
        // Counts exact path matches whatever the method, unlike CommerceTestBase.count, which can
        // also match the method.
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
        return texts(list, R.id.list_title);
    }

    /** The texts with this id in the rows of the list, rows without it (a footer) left out. */
    protected static List<String> texts(RecyclerView list, int id) {
        List<String> texts = new ArrayList<>();
        // getChildCount counts only the rows laid out, so rows beyond the screen are missing; the
        // tall screen qualifier of the class keeps more of them in.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(id);
            if (text != null) {
                texts.add(text.getText().toString());
            }
        }
        return texts;
    }
}
