/*
 * Checks the environment switch in the debug panel of MainActivity's drawer. The test sets up a
 * user logged in on the stub, a chosen store and an address, and then clicks the dev option.
 * Afterwards it checks the host and the selected option, that the login and token are cleared, and
 * that the address and store choices are reset. The click points HostConfig away from the stub, so
 * the host is read first and StubApp.start runs at once to bring later requests back to the stub.
 */
package com.norberel.eat.global.debugconfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.norberel.eat.MainActivity;
import com.norberel.eat.R;
import com.norberel.eat.global.HostConfig;
import com.norberel.eat.location.state.LocationStore;
import com.norberel.eat.location.state.StoreSelection;
import com.norberel.eat.personal.dialog.PrefsUtils;
import com.norberel.eat.personal.domain.User;
import com.norberel.stubserver.StubApp;
import com.norberel.stubserver.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The debug panel in MainActivity's drawer: switching the environment saves it, logs out and drops the address choice. */
@RunWith(RobolectricTestRunner.class)
public class DevConfigPanelTest {

    @Test
    public void switchingEnvironmentSavesItAndClearsLoginAndAddress() {
        StubServer server = StubServer.current;
        StubServer.Session session = server.newSession();
        String token = server.login(session, "10001");
        // A store and an address are chosen before the activity starts so the switch has something
        // to drop.
        StoreSelection.getInstance().storeId = 101;
        StoreSelection.getInstance().storeSelected = true;
        LocationStore.getInstance().addrId = 5001;
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The token goes into both the app_login preferences and the User singleton, because the
        // checks below read each of them.
        PrefsUtils.putValue(PrefsUtils.getPreferences(main, "app_login"), "token", token);
        User.getInstance().setToken(token);
        // The test environment is selected at the start, so the click is a real change.
        assertTrue(main.findViewById(R.id.config_test).isSelected());

        main.findViewById(R.id.config_dev).performClick();
        // Read right after the click, before StubApp.start resets the host.
        String host = HostConfig.getHost();
        // back to the stub server before anything can use the new host
        StubApp.start();

        assertEquals("http://app-dev-01.pek1.internal.sampleco.example:8080/", host);
        assertTrue(main.findViewById(R.id.config_dev).isSelected());
        assertFalse(User.getInstance().isLogin());
        assertEquals("", PrefsUtils.getToken(main));
        // -1 is the address id after the reset.
        assertEquals(-1, LocationStore.getInstance().addrId);
        assertFalse(StoreSelection.getInstance().isStoreSelected());
        // the next start applies the saved environment
        assertEquals(DevConfigPanel.HOST_DEV, new DevConfigPanel(main).getSavedHostPos());
    }
}
