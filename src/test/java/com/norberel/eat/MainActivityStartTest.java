/*
 * Drives the real start path against the stub server. The splash activity is built, its next
 * started intent must target MainActivity, and that intent builds the main screen. The home tab
 * there must show the label the server data ranks first. The test then clicks each bottom tab and
 * checks the visible fragment. Finally it checks that the scan tab sends a logged-out user to
 * login.
 */
package com.norberel.eat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;

import com.google.gson.JsonElement;
import com.norberel.eat.entry.splash.SplashActivity;
import com.norberel.eat.home.HomeFrament;
import com.norberel.eat.personal.PersonalFragment;
import com.norberel.eat.personal.login.LoginActivity;
import com.norberel.eat.store.category.CategoryFrament;
import com.norberel.eat.store.shopcart.ShoppingCartFragment;
import com.norberel.stubserver.StubApp;
import com.norberel.stubserver.StubServer;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The start: the launcher opens the main screen, whose home tab is built from the server's data. */
public class MainActivityStartTest extends ScreenTestBase {

    static {
        // Runs when the class loads, before Robolectric creates the application for the test, so
        // the location fix is in place when the app reads it.
        StartApp.fixNearASeededStore();
    }

    /**
     * Returns the first visible fragment the manager holds, or null. The tab checks rely on only
     * the selected tab's fragment being visible.
     */
    private static Fragment visibleFragment(MainActivity main) {
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment.isVisible()) {
                return fragment;
            }
        }
        return null;
    }

    @Test
    public void splashOpensMainWithTheServersHomeAndEachTabOpensItsFragment() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        StubApp.run(1500);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // Built from the splash's own intent, so any extras the splash passed reach MainActivity.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        StubApp.run(3000);

        assertNotNull(StubServer.current.lastRequest("/mapi/cms/getHomePageLabel"));
        assertNotNull(StubServer.current.lastRequest("/mapi/cms/getPageInfo"));
        // the server's label of priority 1 comes first in the label bar
        String firstLabel = null;
        // If several labels have priority 1 the last one wins. If none has it, firstLabel stays
        // null and the contains check fails.
        for (JsonElement label : StubServer.current.array("homeLabels")) {
            if (label.getAsJsonObject().get("priority").getAsInt() == 1) {
                firstLabel = label.getAsJsonObject().get("labelName").getAsString();
            }
        }
        assertTrue(texts(main.getWindow().getDecorView()).contains(firstLabel));
        assertTrue(visibleFragment(main) instanceof HomeFrament);

        main.findViewById(R.id.tab_categories).performClick();
        StubApp.run(300);
        assertTrue(visibleFragment(main) instanceof CategoryFrament);
        main.findViewById(R.id.tab_cart).performClick();
        StubApp.run(300);
        assertTrue(visibleFragment(main) instanceof ShoppingCartFragment);
        main.findViewById(R.id.tab_personal).performClick();
        StubApp.run(300);
        assertTrue(visibleFragment(main) instanceof PersonalFragment);
        main.findViewById(R.id.tab_home).performClick();
        StubApp.run(300);
        assertTrue(visibleFragment(main) instanceof HomeFrament);
        // Each call pops one recorded start, so the queue is emptied before the scan tab is
        // clicked.
        while (shadowOf(main).getNextStartedActivity() != null) {
            // what the screen started before: the scan tab's start comes after these
        }
        // scanning needs a login first
        main.findViewById(R.id.tab_app).performClick();
        // There is no StubApp.run here: the click itself is expected to record the login start.
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
