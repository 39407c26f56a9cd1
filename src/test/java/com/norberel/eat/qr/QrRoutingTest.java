/*
 * Checks the scan tab of MainActivity from tap to routed screen. Without a user the tab opens the
 * login first, and a successful login result resumes with QrActivity. The scan helper hands the
 * scanned text back as QrActivity's "result" and returns whatever screen opens next. shopapp links
 * reach the order-food screen only with digit ids and the orderfood host, links on the allowed
 * host open the web view, and all other text goes to QrResultActivity. Each test builds main
 * itself; setUp only clears the user and selects store 101.
 */
package com.norberel.eat.qr;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.norberel.eat.MainActivity;
import com.norberel.eat.R;
import com.norberel.eat.location.state.StoreSelection;
import com.norberel.eat.personal.domain.User;
import com.norberel.eat.personal.login.LoginActivity;
import com.norberel.eat.store.orderfill.orderfood.FillOrderFoodActivity;
import com.norberel.eat.store.params.BaseResult;
import com.norberel.eat.widget.web.WebViewActivity;
import com.norberel.stubserver.StubApp;
import com.norberel.zxing.activity.QrActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The scan tab: login first, then QrActivity, then the scanned text is routed by UrlParamParser's query and the link's host. */
@RunWith(RobolectricTestRunner.class)
public class QrRoutingTest {

    /**
     * Assigned by each test rather than in setUp, after the user and store state have been set.
     */
    private MainActivity main;

    @Before
    public void setUp() {
        // A cleared user makes the first tap of the scan tab go to the login.
        User.getInstance().clear();
        StoreSelection.getInstance().storeId = 101;
        StoreSelection.getInstance().storeSelected = true;
    }

    /** Taps the scan tab and hands the text back as QrActivity's result; returns the screen that opens. */
    private Intent scan(String text) {
        // The test must be logged in before this, or the tap opens the login and the assertion on
        // QrActivity fails.
        main.findViewById(R.id.tab_app).performClick();
        Intent qr = shadowOf(main).getNextStartedActivity();
        assertEquals(QrActivity.class.getName(), qr.getComponent().getClassName());
        shadowOf(main).receiveResult(qr, Activity.RESULT_OK, new Intent().putExtra("result", text));
        // Null when the scan opened no screen, as for the rejected shopapp links.
        return shadowOf(main).getNextStartedActivity();
    }

    private static String screen(Intent intent) {
        // Passes null through, so a rejected scan compares equal to null.
        return intent == null ? null : intent.getComponent().getClassName();
    }

    @Test
    public void scanRoutesOrderFoodWebAndText() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // not logged in: the login comes first, and its result resumes the scan
        main.findViewById(R.id.tab_app).performClick();
        Intent toLogin = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), screen(toLogin));
        // The stub logs member 10001 in before the result arrives, and the login's RESULT_OK then
        // starts QrActivity without another tap.
        StubApp.login("10001");
        shadowOf(main).receiveResult(toLogin, Activity.RESULT_OK, null);
        assertEquals(QrActivity.class.getName(), screen(shadowOf(main).getNextStartedActivity()));

        Intent order = scan("shopapp://orderfood?storeId=101&orderId=7001");
        assertEquals(FillOrderFoodActivity.class.getName(), screen(order));
        // The order-food screen gets the parsed ids in an OrderStoreResult under "key_in_params":
        // storeId=101 gives 101 and orderId=7001 gives 7001.
        BaseResult.OrderStoreResult result = (BaseResult.OrderStoreResult) order.getSerializableExtra("key_in_params");
        assertEquals(101L, (long) result.storeId);
        assertEquals(7001L, (long) result.orderId);

        Intent web = scan("https://m.shop.example/activity?id=3");
        assertEquals(WebViewActivity.class.getName(), screen(web));
        // The web view receives the scanned link unchanged under "mUrl".
        assertEquals("https://m.shop.example/activity?id=3", web.getStringExtra("mUrl"));

        // Text that is no link goes to QrResultActivity, which shows it as it was scanned.
        Intent text = scan("会员卡 8866");
        assertEquals(QrResultActivity.class.getName(), screen(text));
        QrResultActivity shown = Robolectric.buildActivity(QrResultActivity.class, text).setup().get();
        assertEquals("会员卡 8866", ((TextView) shown.findViewById(R.id.qr_result)).getText().toString());
    }

    @Test
    public void qrRoutingRules() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        StubApp.login("10001");
        // shopapp links: ids must be digits, and only the orderfood host is known
        assertEquals(null, scan("shopapp://orderfood?storeId=101&orderId=x1"));
        assertEquals("二维码参数错误", ShadowToast.getTextOfLatestToast());
        assertEquals(null, scan("shopapp://orderfood?storeId=101"));
        // An unknown shopapp host opens nothing and toasts the parse failure.
        assertEquals(null, scan("shopapp://member?code=1"));
        assertEquals("二维码信息解析失败", ShadowToast.getTextOfLatestToast());

        // the allowed host is shop.example and its subdomains, with or without a path
        assertEquals(WebViewActivity.class.getName(), screen(scan("http://shop.example")));
        assertEquals(WebViewActivity.class.getName(), screen(scan("https://a.b.shop.example/x")));
        assertEquals(QrResultActivity.class.getName(), screen(scan("https://xshop.example/x")));
        assertEquals(QrResultActivity.class.getName(), screen(scan("https://shop.example.evil.com/x")));
        // a fragment, a backslash or a user part don't make another host an allowed one
        assertEquals(QrResultActivity.class.getName(), screen(scan("https://evil.com#.shop.example")));
        assertEquals(QrResultActivity.class.getName(), screen(scan("https://evil.com\\.shop.example/")));
        assertEquals(QrResultActivity.class.getName(), screen(scan("https://m.shop.example@evil.com/")));
        // a query of the scanned link cannot name the scheme or host
        assertEquals(QrResultActivity.class.getName(), screen(scan("https://evil.com/?host=shop.example&scheme=shopapp")));
    }
}
