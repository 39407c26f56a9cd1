/*
 * Shared set-up for the cart, checkout and payment tests. Before each test the stored user, store
 * and location are dropped, store 101 is selected and a new server session is made, to which login
 * and inCart add a member and cart items. Helpers read the server's orders and the requests made
 * so far, wait for a path's request count, and open the pay center as the checkout does. After
 * each test the screens are closed, the app is unregistered from EventBus, and PayTask's paid flag
 * is reset, so the next test starts clean.
 */
package com.norberel.eat.store;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.alipay.sdk.app.PayTask;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.norberel.eat.ScreenTestBase;
import com.norberel.eat.location.state.StoreSelection;
import com.norberel.eat.store.params.PayCenterParams;
import com.norberel.eat.store.pay.PayCenterActivity;
import com.norberel.stubserver.StubApp;
import com.norberel.stubserver.StubServer;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;

/**
 * Set-up shared by the cart, checkout and payment tests: store 101 selected, a session of the
 * server (member 10001 logged in where a test asks), and the screens a test starts closed after it.
 */
public abstract class CommerceTestBase extends ScreenTestBase {

    protected StubServer.Session session;

    @Before
    public void storeAndSession() throws Exception {
        // Dropping the user and the store first clears what an earlier test left, before store 101
        // is set.
        dropUser();
        dropStoreAndLocation();
        StoreSelection.getInstance().storeId = 101;
        StoreSelection.getInstance().storeSelected = true;
        session = StubApp.newSession();
    }

    @After
    @Override
    public void closeScreens() {
        super.closeScreens();
        // The app is unregistered from the default EventBus so that the next test's registration
        // does not meet one left from this test.
        EventBus.getDefault().unregister(app);
        // Resets PayTask's paid flag so that a payment simulated in one test does not carry over
        // into the next.
        PayTask.setPaidForTest(false);
    }

    /** Member 10001 logged in on the session, as the login screen leaves it. */
    protected void login() {
        StubApp.loggedIn(session.id, server.login(session, "10001"));
    }

    /** Puts the product in the session's cart at store 101 (item id productId * 1000 + 101). */
    protected void inCart(long productId, int count, boolean checked) {
        StubServer.CartItem item = new StubServer.CartItem();
        item.productId = productId;
        item.storeId = 101;
        item.count = count;
        item.checked = checked;
        session.cart.add(item);
    }

    /** The server's order. */
    protected JsonObject order(long orderId) {
        // A linear search of the server's orders by orderId; null when no order has that id.
        for (JsonElement o : server.array("orders")) {
            if (o.getAsJsonObject().get("orderId").getAsLong() == orderId) return o.getAsJsonObject();
        }
        return null;
    }

    /** The intent of the screen the activity started last (after those already read), or null. */
    protected static Intent started(Activity screen) {
        return shadowOf(screen).getNextStartedActivity();
    }

    /** How many requests went to the path ("/mapi/x", or with its method: "GET /mapi/x"). */
    protected int count(String path) {
        // "GET /mapi/x" splits into method and path, and the last part is always the path; a
        // single part matches any method.
        String[] parts = path.split(" ");
        int n = 0;
        for (StubServer.Req req : server.requests) {
            if (req.path.equals(parts[parts.length - 1]) && (parts.length == 1 || req.method.equals(parts[0]))) n++;
        }
        return n;
    }

    /** Idles until the path has been asked n times in all. */
    protected void asked(String path, int n) {
        // Uses >= because n counts every request so far, including those made before the call;
        // then settles 200 ms for the response to be handled.
        StubApp.await(() -> count(path) >= n);
        settle(200);
    }

    /** Opens the pay center for the order as the checkout does, and waits for its cashier. */
    protected PayCenterActivity openPayCenter(long orderId) {
        PayCenterParams params = new PayCenterParams();
        params.orderId = orderId;
        // payType 1 is the value this helper always passes.
        params.payType = 1;
        // The cashier requests are counted before the start, so the wait ends on the one this
        // screen makes and not on an earlier load.
        int loads = count("/mapi/payment/cashier");
        PayCenterActivity center = start(PayCenterActivity.class, new Intent(app, PayCenterActivity.class).putExtra("k_pay_center", params));
        asked("/mapi/payment/cashier", loads + 1);
        return center;
    }

    /** A second later (a debounced button takes one tap a second). */
    protected static void later() {
        // One second lets a debounced button take the next tap.
        settle(1000);
    }

    protected static void settle(long millis) {
        StubApp.settle(millis);
    }
}
