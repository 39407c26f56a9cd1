package com.norberel.eat.location;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.gson.JsonArray;
import com.norberel.eat.global.event.LoginEvent;
import com.norberel.eat.location.state.LocationStore;
import com.norberel.eat.location.state.StoreSelection;
import com.norberel.eat.personal.dialog.PrefsUtils;
import com.norberel.eat.personal.domain.User;
import com.norberel.location.LocationManager2;
import com.norberel.stubserver.StubServer;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Set-up shared by the location tests: the process-wide location state starts empty (its
 * singletons outlive a test), the Baidu stand-in's fix comes from the baidu.location.* system
 * properties, and the screens a test starts are closed after it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class LocationTestBase {

    private static final String[] FIX_KEYS = {"latitude", "longitude", "city", "address", "pois"};

    protected Context app;
    protected StubServer server;
    private final List<ActivityController<?>> screens = new ArrayList<>();

    @Before
    public void emptyLocationState() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = StubServer.current;
        User.getInstance().clear();
        for (Class<?> singleton : new Class<?>[]{StoreSelection.class, LocationStore.class}) {
            Field ins = singleton.getDeclaredField("ins");
            ins.setAccessible(true);
            ins.set(null, null);
        }
        LocationManager2.getInstance().stop();
        LocationManager2.getInstance().lastLocation = null;
        LocationManager2.getInstance().cityName = null;
    }

    @After
    public void closeScreens() {
        for (ActivityController<?> screen : screens) {
            screen.pause().stop().destroy();
        }
        for (String key : FIX_KEYS) {
            System.clearProperty("baidu.location." + key);
        }
    }

    protected <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
        screens.add(screen);
        return screen.get();
    }

    protected <T extends Activity> ActivityController<T> controller(T activity) {
        for (ActivityController<?> screen : screens) {
            if (screen.get() == activity) {
                @SuppressWarnings("unchecked") ActivityController<T> found = (ActivityController<T>) screen;
                return found;
            }
        }
        return null;
    }

    /** The member 10001 logged in, as the login screen leaves it. */
    protected void login() {
        StubServer.Session session = server.newSession();
        String token = server.login(session, "10001");
        PrefsUtils.setSessionId(app, session.id);
        PrefsUtils.putValue(PrefsUtils.getPreferences(app, "app_login"), "token", token);
        User.getInstance().setToken(token);
        EventBus.getDefault().post(new LoginEvent());
    }

    /** The fix the Baidu stand-in delivers; without one it reports a failure. */
    protected static void fix(double lat, double lon, String city, String address, String poi) {
        System.setProperty("baidu.location.latitude", String.valueOf(lat));
        System.setProperty("baidu.location.longitude", String.valueOf(lon));
        if (city != null) {
            System.setProperty("baidu.location.city", city);
        }
        System.setProperty("baidu.location.address", address);
        System.setProperty("baidu.location.pois", poi);
    }

    /** The member's address book on the server. */
    protected JsonArray book() {
        return server.member("10001").getAsJsonArray("addresses");
    }
}
