/*
 * Checks EntryActivity's routing from the intents that a push or a link produces. Each test starts
 * logged out. entry() builds EntryActivity from an intent and idles the main looper. The route is
 * read from the start Robolectric recorded, either on the application (for the push receiver) or
 * on the entry activity. Pushes carry JSON under the params extra, with etrAct choosing the target
 * and other keys giving ids; links carry the same choice as URI query parameters.
 */
package com.norberel.eat.entry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.norberel.eat.MainActivity;
import com.norberel.eat.global.gotoo.StartModules;
import com.norberel.eat.global.push.JPushEatReceiver;
import com.norberel.eat.personal.coupon.CouponActivity;
import com.norberel.eat.personal.dialog.PrefsUtils;
import com.norberel.eat.personal.domain.User;
import com.norberel.eat.personal.invoice.list.InvoiceListActivity;
import com.norberel.eat.personal.login.LoginActivity;
import com.norberel.eat.personal.order.detail.OrderDetailActivity;
import com.norberel.eat.personal.reverse.detail.ReverseDetailActivity;
import com.norberel.eat.store.detail.ProductDetailNewActivity;
import com.norberel.eat.store.params.ProductDetailParams;
import com.norberel.stubserver.StubApp;
import com.norberel.stubserver.StubServer;

import cn.jpush.android.api.JPushInterface;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** A push opened goes through JPushEatReceiver to EntryActivity, which routes it by its extras; links route the same way. */
@RunWith(RobolectricTestRunner.class)
public class PushEntryTest {

    private Application app;
    private StubServer server;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        server = StubServer.current;
        // User is a singleton that outlives a test, so each test clears it to start logged out.
        User.getInstance().clear();
    }

    private Activity entry(Intent intent) {
        Activity entry = Robolectric.buildActivity(EntryActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return entry;
    }

    private static Intent pushed(String extras) {
        // Null extras give an intent whose params extra is null, which is the no-extras case
        // below.
        return new Intent().putExtra("params", extras);
    }

    private static String screen(Intent intent) {
        return intent.getComponent().getClassName();
    }

    @Test
    public void openedNotificationReportsTheClickAndOpensTheProduct() {
        // the registration id is uploaded once
        StubApp.await(() -> PrefsUtils.getPreferences(app, "app_jpush").getInt("posted", -1) == 1);
        assertEquals(JPushInterface.getRegistrationID(app),
                server.data.getAsJsonObject("pushRegistrations").entrySet().iterator().next().getValue().getAsString());
        // A second report after the flag is set must not post again, so the count below stays 1.
        JPushEatReceiver.reportRegistrationId(app);
        StubApp.settle(300);
        assertEquals(1, count("/mapi/message/jpush"));

        String extras = "{\"etrAct\":4,\"productId\":1006,\"storeId\":102,\"messageBatchId\":77}";
        // setPackage limits the broadcast to this app's receivers, JPushEatReceiver among them.
        app.sendBroadcast(new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED)
                .setPackage(app.getPackageName()).putExtra(JPushInterface.EXTRA_EXTRA, extras));
        shadowOf(Looper.getMainLooper()).idle();
        Intent toEntry = shadowOf(app).getNextStartedActivity();
        assertEquals(EntryActivity.class.getName(), screen(toEntry));
        // The receiver passes the notification extras unchanged into the params extra.
        assertEquals(extras, toEntry.getStringExtra("params"));
        // The click report is keyed by messageBatchId, 77 here, and arrives asynchronously, hence
        // the await.
        StubApp.await(() -> server.data.getAsJsonObject("pushClicks").has("77"));

        // etrAct 4 routes to the product screen, with storeId and productId taken from the same
        // JSON.
        Intent product = shadowOf(entry(toEntry)).getNextStartedActivity();
        assertEquals(ProductDetailNewActivity.class.getName(), screen(product));
        ProductDetailParams params = (ProductDetailParams) product.getSerializableExtra("k_product_detail_params");
        assertEquals(102, params.storeId);
        assertEquals(1006, params.productId);
    }

    @Test
    public void pushRoutingBehindLogin() {
        // not logged in: the login starts with the route type as its request code, and routing resumes after it
        Activity entry = entry(pushed("{\"etrAct\":0,\"orderId\":7001}"));
        // The request code is the etrAct value, 0 here, which lets routing resume when the result
        // comes back.
        ShadowActivity.IntentForResult toLogin = shadowOf(entry).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), screen(toLogin.intent));
        assertEquals(0, toLogin.requestCode);
        // The login happens before the result is delivered, so the user is logged in when
        // EntryActivity handles RESULT_OK.
        StubApp.login("10001");
        shadowOf(entry).receiveResult(toLogin.intent, Activity.RESULT_OK, null);
        Intent order = shadowOf(entry).getNextStartedActivity();
        assertEquals(OrderDetailActivity.class.getName(), screen(order));
        assertEquals(7001, order.getLongExtra(StartModules.K_ORDERDETAIL_PARAMS_ID, 0));

        // Still logged in from above, so types 1 to 3 open their screens directly. Type 1 opens
        // the reverse detail with orderId, 2 the invoice list and 3 the coupons.
        Intent reverse = shadowOf(entry(pushed("{\"etrAct\":1,\"orderId\":8001}"))).getNextStartedActivity();
        assertEquals(ReverseDetailActivity.class.getName(), screen(reverse));
        assertEquals(8001, reverse.getLongExtra(StartModules.K_REVERSE_DETAIL, 0));
        assertEquals(InvoiceListActivity.class.getName(), screen(shadowOf(entry(pushed("{\"etrAct\":2}"))).getNextStartedActivity()));
        assertEquals(CouponActivity.class.getName(), screen(shadowOf(entry(pushed("{\"etrAct\":3}"))).getNextStartedActivity()));
        // no order id, an unknown type, broken JSON or no extras at all: the main screen
        for (String extras : new String[]{"{\"etrAct\":0}", "{\"etrAct\":9}", "{etrAct", null}) {
            // Each fallback also finishes the entry activity, so it never stays on screen.
            Activity fallback = entry(pushed(extras));
            assertEquals(MainActivity.class.getName(), screen(shadowOf(fallback).getNextStartedActivity()));
            assertTrue(fallback.isFinishing());
        }
    }

    @Test
    public void productLinkRouting() {
        // The query maps pid to productId, sid to storeId, sc to productImage and sn to
        // productName; et=1 selects the product route.
        Intent product = shadowOf(entry(new Intent(Intent.ACTION_VIEW,
                Uri.parse("shopapp://eat/p?biz=1&et=1&pid=1001&sid=101&sc=img1&sn=草莓蛋糕")))).getNextStartedActivity();
        ProductDetailParams params = (ProductDetailParams) product.getSerializableExtra("k_product_detail_params");
        assertEquals(1001, params.productId);
        assertEquals(101, params.storeId);
        assertEquals("img1", params.productImage);
        assertEquals("草莓蛋糕", params.productName);
        // product links need no login; other links and bad ids end at the main screen
        assertTrue(!User.getInstance().isLogin());
        // et=2 is not the product route, and pid=x is not a number, so both end at the main
        // screen.
        for (String link : new String[]{"shopapp://eat/p?biz=1&et=2&pid=1&sid=1", "shopapp://eat/p?biz=1&et=1&pid=x&sid=1"}) {
            Activity fallback = entry(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
            assertEquals(MainActivity.class.getName(), screen(shadowOf(fallback).getNextStartedActivity()));
            assertTrue(fallback.isFinishing());
        }
    }

    /**
     * Counts the recorded requests whose path equals the given one exactly.
     */
    private int count(String path) {
        int n = 0;
        for (StubServer.Req req : server.requests) {
            if (req.path.equals(path)) n++;
        }
        return n;
    }
}
