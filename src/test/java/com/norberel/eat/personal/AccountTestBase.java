/*
 * Common base of the account tests. It resets the user and store state before each test,
 * unregisters the application from the EventBus after closing screens, and offers helpers to log
 * in through the real login model, to test a view's visibility and to read queued screen starts.
 */
package com.norberel.eat.personal;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.norberel.eat.ScreenTestBase;
import com.norberel.eat.personal.domain.User;
import com.norberel.eat.personal.login.LoginModelImpl;
import com.norberel.stubserver.StubApp;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;

/**
 * Set-up shared by the account tests: the User and store singletons (they outlive a test) start empty,
 * and the screens a test starts are closed after it.
 */
public abstract class AccountTestBase extends ScreenTestBase {

    /**
     * The stub server answers this mobile with member 10001.
     */
    protected static final String MOBILE = "13800000001";

    @Before
    public void loggedOut() throws Exception {
        dropUser();
        dropStoreAndLocation();
    }

    @After
    @Override
    public void closeScreens() {
        super.closeScreens();
        // the next test's application takes its place on the bus
        EventBus.getDefault().unregister(app);
    }

    /** The member of the mobile logged in through the login screen's model, with the code the server sent. */
    protected void login(String mobile) {
        LoginModelImpl model = new LoginModelImpl(app);
        boolean[] sent = {false};
        // The one-element array lets the callback flag that the code was sent. The code is then
        // read from the stub's smsOutbox, and login's own callback is ignored, since the User
        // singleton turning logged-in is the signal.
        model.getVerifyCode(mobile, status -> sent[0] = true);
        StubApp.await(() -> sent[0]);
        model.login(mobile, server.data.getAsJsonObject("smsOutbox").get(mobile).getAsString(), 0, (user, status) -> { });
        StubApp.await(() -> User.getInstance().isLogin());
    }

    protected static boolean shown(Activity screen, int id) {
        // False both when the screen has no such view and when the view is hidden.
        View view = screen.findViewById(id);
        return view != null && view.isShown();
    }

    /** The class name of the next screen the activity started (those read before are skipped), or null. */
    protected static String started(Activity screen) {
        // Each call takes one intent off the activity's queue of started intents, so repeated
        // calls walk through them in order.
        Intent next = shadowOf(screen).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    /** Lets the requests of a screen come back when there is nothing else to wait for. */
    protected static void settle() {
        StubApp.settle(1000);
    }
}
