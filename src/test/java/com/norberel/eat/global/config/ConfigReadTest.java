/*
 * Checks that the cartNum entry of the remote config decides whether a later start asks for the
 * cart count. The stub's config data is edited before anything runs so that cartNum is 0. The
 * ConfigProcessor singleton is reset through reflection to stand for a new process. The first
 * start has no cached config, so it asks for the cart count and fetches the config. The second
 * start reads the cached 0 and sends no cart-count request.
 */
package com.norberel.eat.global.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.norberel.eat.global.request.AppInitializer;
import com.norberel.stubserver.StubApp;
import com.norberel.stubserver.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** common.cartNum, fetched at start and cached, decides whether the next start asks for the cart count. */
@RunWith(RobolectricTestRunner.class)
public class ConfigReadTest {

    @Test
    public void cartNumOffStopsTheCartCountAtTheNextStart() {
        StubServer server = StubServer.current;
        // Every group's configList is searched, not only common, and any entry keyed cartNum gets
        // the value 0 that the stub then serves.
        for (JsonElement group : server.data.getAsJsonObject("config").getAsJsonArray("groupList")) {
            for (JsonElement one : group.getAsJsonObject().getAsJsonArray("configList")) {
                JsonObject item = one.getAsJsonObject();
                if ("cartNum".equals(item.get("key").getAsString())) item.addProperty("value", "0");
            }
        }
        Context app = RuntimeEnvironment.getApplication();
        // Nulling mInstance makes getInstance build a fresh processor, so nothing held in memory
        // from another test decides the result.
        ReflectionHelpers.setStaticField(ConfigProcessor.class, "mInstance", null);

        // first start: no config yet, so the cart count is asked, and the config is fetched
        new AppInitializer().initLogic();
        // Both conditions must hold: exactly one cart-count request and config version 3 written
        // to preferences.
        StubApp.await(() -> count(server, "/mapi/cart/itemCount") == 1
                && "3".equals(app.getSharedPreferences("app_config", 0).getString("version", null)));
        StubApp.await(() -> !ConfigProcessor.getInstance().isShowCartNum());

        // next start (a new process): the cached value is read, and the cart count is not asked
        ReflectionHelpers.setStaticField(ConfigProcessor.class, "mInstance", null);
        // This is checked before initLogic, so the value can only come from the cached
        // preferences.
        assertFalse(ConfigProcessor.getInstance().isShowCartNum());
        new AppInitializer().initLogic();
        // A second config request shows the second start has run; settle leaves time for any
        // cart-count request to arrive, and the count staying at 1 shows none was sent.
        StubApp.await(() -> count(server, "/mapi/client/config") == 2);
        StubApp.settle(300);
        assertEquals(1, count(server, "/mapi/cart/itemCount"));
    }

    private static int count(StubServer server, String path) {
        int n = 0;
        for (StubServer.Req req : server.requests) {
            if (req.path.equals(path)) n++;
        }
        return n;
    }
}
