/*
 * Drives the app's start-up and cart requests against the in-process stub server, then checks what
 * reached the server and what the app kept afterwards. Each test starts with the User singleton
 * cleared. The helpers count and answered scan the stub's recorded requests by path. Network work
 * finishes asynchronously, so each assertion follows a StubApp.await on a visible effect, such as
 * a saved session id, a cart count or a cached config version. The preferences read through
 * PrefsUtils are the state shared between the app code and these checks.
 */
package com.norberel.eat.global;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.norberel.eat.EatApplication;
import com.norberel.eat.R;
import com.norberel.eat.global.config.ConfigConstant;
import com.norberel.eat.global.config.ConfigProcessor;
import com.norberel.eat.global.request.AppInitializer;
import com.norberel.eat.global.request.CartProcessor;
import com.norberel.eat.personal.dialog.PrefsUtils;
import com.norberel.eat.personal.domain.User;
import com.norberel.stubserver.StubApp;
import com.norberel.stubserver.StubServer;

import cn.jpush.android.api.JPushInterface;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

/** The app's request path against the stub server: session, public parameters, sign, errors. */
@RunWith(RobolectricTestRunner.class)
public class GlobalRequestTest {

    private Context app;
    /**
     * Set from StubServer.current before each test; the tests read its sessions, requests and data
     * directly.
     */
    private StubServer server;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Clearing the user first stops a login left by another test from adding a token to these
        // requests.
        User.getInstance().clear();
        server = StubServer.current;
    }

    /**
     * True only when the latest request to path carried exactly this session id; a path never
     * requested gives null from lastRequest and so false, not an exception.
     */
    private boolean answered(String path, String sessionId) {
        StubServer.Req req = server.lastRequest(path);
        return req != null && sessionId.equals(req.q("sessionId"));
    }

    @Test
    public void firstStartFetchesSessionAndLaterRequestsCarryIt() {
        // initLogic alone starts the session fetch; the wait on the saved id is needed because
        // that request completes asynchronously.
        new AppInitializer().initLogic();
        StubApp.await(() -> !PrefsUtils.getSessionId(app).isEmpty());
        String sessionId = PrefsUtils.getSessionId(app);
        // The server must know the saved session, so the id came from it and not from a local
        // value.
        assertTrue(server.sessions.containsKey(sessionId));

        // the cart count is asked with the new session, the public parameters and a valid sign
        StubApp.await(() -> count("/mapi/cart/itemCount") == 1);
        // An item with count 3 is put straight into the server-side cart, so an awaited cartCount
        // of 3 can only come from the next request and not from the one made at start-up.
        StubServer.CartItem item = new StubServer.CartItem();
        item.count = 3;
        server.sessions.get(sessionId).cart.add(item);
        new CartProcessor().loadCartCount();
        StubApp.await(() -> EatApplication.getInstance().appGlobal.cartCount == 3);
        // lastRequest returns the newest itemCount request, the one loadCartCount just made.
        StubServer.Req req = server.lastRequest("/mapi/cart/itemCount");
        assertEquals(sessionId, req.q("sessionId"));
        // appType must be the literal 1; for deviceId and sign only their presence is checked.
        assertEquals("1", req.q("appType"));
        assertNotNull(req.q("deviceId"));
        assertNotNull(req.q("sign"));
    }

    @Test
    public void remoteConfigIsFetchedCachedAndReadBack() {
        new AppInitializer().initLogic();
        // The version string in the app_config preferences shows the fetched config was cached;
        // the stub serves version 3.
        StubApp.await(() -> "3".equals(app.getSharedPreferences("app_config", 0).getString("version", null)));
        StubApp.await(() -> ConfigProcessor.getInstance().getOrderDetailConfig() != null);
        // Both flags come from the stub's config data: evaluate is off in the order-detail module
        // and cancel is on in the order list.
        assertFalse(ConfigProcessor.getInstance().getOrderDetailConfig().hasConfigTrue(ConfigConstant.OrderModule.K_EVALUATE));
        assertTrue(ConfigProcessor.getInstance().getOrderListConfig().hasConfigTrue(ConfigConstant.OrderModule.K_CANCEL));

        // the same version again: the server sends no groups and the cached rows stay
        ConfigProcessor.getInstance().pullConfig(app);
        // Two config requests in total means the second pull was sent; settle then gives its
        // answer time to be applied before the cached group is checked.
        StubApp.await(() -> count("/mapi/client/config") == 2);
        StubApp.settle(500);
        // The cached version goes back as zkVersion, and that matching version is why the server
        // sends no groups.
        assertEquals("3", server.lastRequest("/mapi/client/config").q("zkVersion"));
        assertNotNull(ConfigProcessor.getInstance().getGroup(ConfigConstant.G_COMMON));
    }

    @Test
    public void sessionErrorClearsUserAndTakesNewSession() {
        // A valid token from the stub is paired with a session id the stub does not know, so only
        // the session check can fail.
        String token = server.login(server.newSession(), "10001");
        StubApp.loggedIn("unknown-session", token);
        assertTrue(User.getInstance().isLogin());

        new CartProcessor().loadCartCount();
        // The wait ends once the app has replaced the rejected session id with a new one.
        StubApp.await(() -> !"unknown-session".equals(PrefsUtils.getSessionId(app)));
        String sessionId = PrefsUtils.getSessionId(app);
        assertTrue(server.sessions.containsKey(sessionId));
        assertFalse(User.getInstance().isLogin());
        // The stored token is the empty string after logout, not absent.
        assertEquals("", PrefsUtils.getToken(app));

        // the next request carries the new session and no token
        new CartProcessor().loadCartCount();
        StubApp.await(() -> answered("/mapi/cart/itemCount", sessionId));
        // Null here means the token parameter is left out entirely rather than sent empty.
        assertEquals(null, server.lastRequest("/mapi/cart/itemCount").q("token"));
    }

    @Test
    public void tokenErrorLogsOutAndKeepsSession() {
        // A session the stub knows with a token it does not, so the failure is a token error and
        // the session must survive it.
        String sessionId = server.newSession().id;
        StubApp.loggedIn(sessionId, "unknown-token");

        new CartProcessor().loadCartCount();
        StubApp.await(() -> !User.getInstance().isLogin());
        // The app tells the user through a toast with the login-state-invalid text.
        assertEquals(app.getString(R.string.loginstate_invalid_tips), ShadowToast.getTextOfLatestToast());
        assertEquals(sessionId, PrefsUtils.getSessionId(app));
        assertEquals("", PrefsUtils.getToken(app));
    }

    @Test
    public void requestIsWrittenToLocalLog() throws Exception {
        new AppInitializer().initLogic();
        // The log file is named by the app's format filled with today's date as yyyyMMdd.
        File log = new File(StoragePaths.getErrorLogDir(),
                String.format(StoragePaths.logFileFormat, new SimpleDateFormat("yyyyMMdd").format(new Date())));
        // read gives empty text on any error, so the wait keeps polling while the file is still
        // being created instead of failing.
        StubApp.await(() -> log.exists() && read(log).contains("/mapi/session"));
        assertTrue(read(log).contains("正常"));
    }

    @Test
    public void pushRegistrationIdIsReported() {
        // Nothing in this test sends the report; it only waits until the stub's pushRegistrations
        // object holds an entry.
        StubApp.await(() -> server.data.getAsJsonObject("pushRegistrations").size() > 0);
        // The first stored value must equal the registration id JPush returns for this app.
        assertEquals(JPushInterface.getRegistrationID(app),
                server.data.getAsJsonObject("pushRegistrations").entrySet().iterator().next().getValue().getAsString());
    }

    /**
     * Counts every recorded request whose path matches exactly, across the whole test.
     */
    private int count(String path) {
        int n = 0;
        for (StubServer.Req req : server.requests) {
            if (req.path.equals(path)) n++;
        }
        return n;
    }

    private static String read(File file) {
        try {
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return "";
        }
    }
}
