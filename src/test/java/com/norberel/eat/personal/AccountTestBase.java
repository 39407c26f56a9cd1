package com.norberel.eat.personal;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.norberel.eat.location.state.LocationStore;
import com.norberel.eat.location.state.StoreSelection;
import com.norberel.eat.personal.domain.User;
import com.norberel.eat.personal.login.LoginModelImpl;
import com.norberel.stubserver.StubApp;
import com.norberel.stubserver.StubServer;

import org.greenrobot.eventbus.EventBus;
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
 * Set-up shared by the account tests: the User and store singletons (they outlive a test) start empty,
 * and the screens a test starts are closed after it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AccountTestBase {

    protected static final String MOBILE = "13800000001";

    protected Context app;
    protected StubServer server;
    private final List<ActivityController<?>> screens = new ArrayList<>();

    @Before
    public void loggedOut() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = StubServer.current;
        Field instance = User.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        for (Class<?> singleton : new Class<?>[]{StoreSelection.class, LocationStore.class}) {
            Field ins = singleton.getDeclaredField("ins");
            ins.setAccessible(true);
            ins.set(null, null);
        }
    }

    @After
    public void closeScreens() {
        for (ActivityController<?> screen : screens) {
            screen.pause().stop().destroy();
        }
        // the next test's application takes its place on the bus
        EventBus.getDefault().unregister(app);
    }

    protected <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
        screens.add(screen);
        return screen.get();
    }

    /** Closes the screen as the back key does. */
    protected void closeScreen(Activity screen) {
        for (ActivityController<?> controller : screens) {
            if (controller.get() == screen) {
                controller.pause().stop().destroy();
                screens.remove(controller);
                return;
            }
        }
    }

    protected <T extends Activity> T start(Class<T> type) {
        return start(type, new Intent(app, type));
    }

    /** The member of the mobile logged in through the login screen's model, with the code the server sent. */
    protected void login(String mobile) {
        LoginModelImpl model = new LoginModelImpl(app);
        boolean[] sent = {false};
        model.getVerifyCode2(mobile, status -> sent[0] = true);
        StubApp.await(() -> sent[0]);
        model.login2(mobile, server.data.getAsJsonObject("smsOutbox").get(mobile).getAsString(), 0, (user, status) -> { });
        StubApp.await(() -> User.getInstance().isLogin());
    }

    protected static boolean shown(Activity screen, int id) {
        View view = screen.findViewById(id);
        return view != null && view.isShown();
    }

    protected static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The class name of the next screen the activity started (those read before are skipped), or null. */
    protected static String started(Activity screen) {
        Intent next = shadowOf(screen).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    /** The showing dialog of the type, or null. */
    protected static <T extends Dialog> T dialog(Class<T> type) {
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            if (type.isInstance(shown) && shown.isShowing()) {
                return type.cast(shown);
            }
        }
        return null;
    }

    /** Lets the requests of a screen come back when there is nothing else to wait for. */
    protected static void settle() {
        long end = System.currentTimeMillis() + 1000;
        StubApp.await(() -> System.currentTimeMillis() > end);
    }
}
