/*
 * Gives every location test the same starting point, plus helpers to log in, set a fix and reach
 * the stub server's address book. Tests call these helpers before starting screens, because the
 * screens read this state while starting.
 */
package com.norberel.eat.location;

import com.google.gson.JsonArray;
import com.norberel.eat.ScreenTestBase;
import com.norberel.eat.personal.domain.User;
import com.norberel.location.LocationClientHelper;
import com.norberel.stubserver.StubApp;

import org.junit.After;
import org.junit.Before;

/**
 * Set-up shared by the location tests: the process-wide location state starts empty (its
 * singletons outlive a test), the Baidu stand-in's fix comes from the baidu.location.* system
 * properties, and the screens a test starts are closed after it.
 */
public abstract class LocationTestBase extends ScreenTestBase {

    /**
     * These keys must match every property fix() sets. System properties are shared by the whole
     * JVM, so a key left out would carry into the next test.
     */
    private static final String[] FIX_KEYS = {"latitude", "longitude", "city", "address", "pois"};

    @Before
    public void emptyLocationState() throws Exception {
        User.getInstance().clear();
        // The cached location and city are nulled too. A city kept from an earlier test would
        // otherwise be offered again, and LocationRulesTest relies on such a kept city within a
        // single test.
        dropStoreAndLocation();
        LocationClientHelper.getInstance().stop();
        LocationClientHelper.getInstance().lastLocation = null;
        LocationClientHelper.getInstance().cityName = null;
    }

    @After
    @Override
    public void closeScreens() {
        // Screens are closed first, and then the fix properties are cleared.
        super.closeScreens();
        for (String key : FIX_KEYS) {
            System.clearProperty("baidu.location." + key);
        }
    }

    /** The member 10001 logged in, as the login screen leaves it. */
    protected void login() {
        StubApp.login("10001");
    }

    /** The fix the Baidu stand-in delivers; without one it reports a failure. */
    protected static void fix(double lat, double lon, String city, String address, String poi) {
        System.setProperty("baidu.location.latitude", String.valueOf(lat));
        System.setProperty("baidu.location.longitude", String.valueOf(lon));
        // A null city leaves the property as it was. In a fresh test that means no city, and
        // within a test it keeps the city set earlier.
        if (city != null) {
            System.setProperty("baidu.location.city", city);
        }
        System.setProperty("baidu.location.address", address);
        System.setProperty("baidu.location.pois", poi);
    }

    /** The member's address book on the server. */
    protected JsonArray book() {
        // The array is the server's own list, so additions and removals made through it are what
        // the screens' requests see.
        return server.member("10001").getAsJsonArray("addresses");
    }
}
