/*
 * Base class for Robolectric tests that work with screens. Before each test it picks up the
 * application context and the current stub server. start() builds activities through Robolectric
 * and keeps their controllers. After each test, every screen still held is paused, stopped and
 * destroyed. Static helpers reset singletons by reflection and search view trees for visible text
 * and dialogs.
 */
package com.norberel.eat;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norberel.eat.location.state.LocationStore;
import com.norberel.eat.location.state.StoreSelection;
import com.norberel.eat.personal.domain.User;
import com.norberel.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Set-up shared by the test bases of the areas: the application and the stub server at hand, the
 * process-wide singletons a base empties (they outlive a test), and the screens a test starts,
 * closed after it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ScreenTestBase {

    protected Context app;
    protected StubServer server;
    /**
     * Controllers of the screens started through start(), in start order. closeScreen removes its
     * entry, so closeScreens never tears a screen down twice.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();

    @Before
    public void appAndServer() {
        app = RuntimeEnvironment.getApplication();
        // Read per test, because each test's application starts a fresh stub server.
        server = StubServer.current;
    }

    @After
    public void closeScreens() {
        for (ActivityController<?> screen : screens) {
            // Pause, stop and destroy follow the lifecycle order. The list is not cleared, since
            // JUnit makes a new instance for each test.
            screen.pause().stop().destroy();
        }
    }

    /** Drops the User singleton: the next getInstance() makes a new one. */
    protected static void dropUser() throws Exception {
        drop(User.class, "instance");
    }

    /** Drops the store choice and the location state: the next getInstance() makes new ones. */
    protected static void dropStoreAndLocation() throws Exception {
        drop(StoreSelection.class, "ins");
        drop(LocationStore.class, "ins");
    }

    /**
     * Sets the static field to null by reflection. The name must match exactly or getDeclaredField
     * throws NoSuchFieldException. The target object is null because the field is static.
     */
    private static void drop(Class<?> singleton, String field) throws Exception {
        Field instance = singleton.getDeclaredField(field);
        instance.setAccessible(true);
        instance.set(null, null);
    }

    protected <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup() runs create, start, postCreate, resume and visible, so the returned activity is
        // already showing.
        ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
        screens.add(screen);
        return screen.get();
    }

    protected <T extends Activity> T start(Class<T> type) {
        // The intent names the type explicitly, so its component is the activity being started.
        return start(type, new Intent(app, type));
    }

    /**
     * Finds by identity. An activity not started through start() has no entry and yields null,
     * which closeScreen ignores.
     */
    protected <T extends Activity> ActivityController<T> controller(T activity) {
        for (ActivityController<?> screen : screens) {
            if (screen.get() == activity) {
                @SuppressWarnings("unchecked") ActivityController<T> found = (ActivityController<T>) screen;
                return found;
            }
        }
        return null;
    }

    /** Closes the screen as the back key does. */
    protected void closeScreen(Activity screen) {
        ActivityController<Activity> controller = controller(screen);
        if (controller != null) {
            controller.pause().stop().destroy();
            screens.remove(controller);
        }
    }

    protected static String text(Activity screen, int id) {
        // The view must exist and be a TextView, otherwise this throws.
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The visible texts under the view. */
    protected static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        // isShown needs the view and all its ancestors to be visible and attached, so texts in
        // hidden branches are skipped. The order is depth first, in child order.
        if (view.isShown() && view instanceof TextView) out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return out;
    }

    protected static View find(View view, String text) {
        // Matches the whole text exactly and returns the first hit in depth-first order, or null.
        if (view instanceof TextView && view.isShown() && text.equals(((TextView) view).getText().toString())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The showing dialog of the type, or null. */
    protected static <T extends Dialog> T dialog(Class<T> type) {
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            // Only a dialog that is still showing counts, and the first of the type in the shown
            // list wins.
            if (type.isInstance(shown) && shown.isShowing()) {
                return type.cast(shown);
            }
        }
        return null;
    }
}
