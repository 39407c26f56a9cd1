/*
 * Drives PayCenterActivity, PayResultActivity, OrderFoodPayTipActivity and NoPayResultActivity
 * against the orders of CommerceTestBase, with member 10001 logged in. Choosing a channel reloads
 * /mapi/payment/cashier, and paying calls the channel's request and updates the server's order.
 * The JsonObject returned by order is read again after each step, and its status and paymentType
 * show what the server recorded.
 */
package com.norberel.eat.store.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.alipay.sdk.app.PayTask;
import com.google.gson.JsonObject;
import com.norberel.eat.R;
import com.norberel.eat.personal.order.list.OrderListActivity;
import com.norberel.eat.store.CommerceTestBase;
import com.norberel.eat.store.params.OrderTypeParams;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** The pay center and its channels, and the result screens. */
@Config(qualifiers = "w360dp-h1280dp-xhdpi")
public class PayJobsTest extends CommerceTestBase {

    @Before
    public void member() {
        login();
    }

    /**
     * Turns needPay from cents into a two-decimal amount, for example 22500 becoming "225.00".
     */
    static String yuan(JsonObject order) {
        return String.format("%.2f", order.get("needPay").getAsLong() / 100.0);
    }

    /** Ticks the channel's box in the pay center, and waits for the reload it asks. */
    void choose(PayCenterActivity center, String channel) {
        int loads = count("/mapi/payment/cashier");
        View name = find(center.getWindow().getDecorView(), channel);
        ((View) name.getParent()).findViewById(R.id.orderfill_pay_checkbox).performClick();
        asked("/mapi/payment/cashier", loads + 1);
    }

    /**
     * Clicks pay without waiting; each caller waits for the request it expects.
     */
    void pay(PayCenterActivity center) {
        later();
        center.findViewById(R.id.payc_paybtn).performClick();
    }

    @Test
    public void payCenterShowsTheCashierWechatIsNotInstalledAndAlipayPaysOnlyWhenPaid() {
        JsonObject order = order(30001);
        PayCenterActivity center = openPayCenter(30001);
        List<String> shown = texts(center.getWindow().getDecorView());
        assertTrue(shown.containsAll(List.of("¥" + yuan(order), "微信支付", "支付宝支付")));
        // 30 minutes to pay from its creation 10 minutes ago
        assertTrue(text(center, R.id.payc_clock).matches("(19|20):\\d\\d"));
        // The pay button starts enabled, with the server's first channel preselected.
        assertTrue(center.findViewById(R.id.payc_paybtn).isEnabled());

        // WeChat, the server's first channel, is not installed here
        pay(center);
        // The first channel, WeChat, is not installed here, so paying only shows a toast.
        assertEquals(app.getString(R.string.pay_wx_notinstalled), ShadowToast.getTextOfLatestToast());

        choose(center, "支付宝支付");
        // Picking Alipay reloads the cashier with paymentType 1.
        assertEquals("1", server.lastRequest("/mapi/payment/cashier").q("paymentType"));
        pay(center);
        asked("/mapi/payment/alipay/sign/order", 1);
        settle(500);
        // the stand-in answers unpaid: nothing is verified, the order stays to pay
        assertEquals(0, count("/mapi/payment/alipay/verify/order"));
        assertEquals(0, order.get("status").getAsInt());
        assertNull(started(center));
        assertEquals(1, order.get("paymentType").getAsInt());

        // Once PayTask reports paid, the next pay is verified. The order's status becomes 1,
        // PayResultActivity opens and the pay center finishes.
        PayTask.setPaidForTest(true);
        pay(center);
        asked("/mapi/payment/alipay/verify/order", 1);
        Intent result = started(center);
        assertEquals(PayResultActivity.class.getName(), result.getComponent().getClassName());
        assertEquals(1, order.get("status").getAsInt());
        assertTrue(center.isFinishing());

        PayResultActivity paid = start(PayResultActivity.class, result);
        shown = texts(paid.getWindow().getDecorView());
        // The result screen names the channel and the amount paid, and its my-orders button opens
        // OrderListActivity.
        assertTrue(shown.containsAll(List.of("支付成功", "支付宝支付：" + yuan(order) + "元")));
        paid.findViewById(R.id.payresult_myorders).performClick();
        assertEquals(OrderListActivity.class.getName(), started(paid).getComponent().getClassName());
    }

    @Test
    public void cashAndPosOfAScannedOrderGoToTheTipScreen() {
        // Order 30007 is given to member 10001 before opening, so the logged-in member may pay it.
        order(30007).addProperty("memberId", "10001");
        PayCenterActivity center = openPayCenter(30007);
        assertTrue(texts(center.getWindow().getDecorView()).containsAll(List.of("现金支付", "刷卡支付")));
        // Card payment goes straight to the tip screen with k_pay_type 3, saves paymentType 3 on
        // the order and finishes the pay center.
        choose(center, "刷卡支付");
        pay(center);
        Intent tip = started(center);
        assertEquals(OrderFoodPayTipActivity.class.getName(), tip.getComponent().getClassName());
        assertEquals(3, tip.getIntExtra("k_pay_type", -1));
        assertTrue(center.isFinishing());
        asked("/mapi/order/paymentType/save", 1);
        assertEquals(3, order(30007).get("paymentType").getAsInt());

        OrderFoodPayTipActivity tips = start(OrderFoodPayTipActivity.class, tip);
        // The tip screen's button leads to the order list.
        tips.findViewById(R.id.paytips_orderfood_iknow).performClick();
        assertEquals(OrderListActivity.class.getName(), started(tips).getComponent().getClassName());
    }

    @Test
    public void noPayResultAsksTheServer() {
        // 30002 is paid (WeChat)
        NoPayResultActivity done = start(NoPayResultActivity.class,
                new Intent(app, NoPayResultActivity.class).putExtra("k_pay_in_result", new OrderTypeParams(30002L, 1)));
        // The result is whatever /mapi/payment/noCashayedOrder reports; order 30002 shows the
        // success layout with its payedAmount converted from cents.
        asked("/mapi/payment/noCashayedOrder", 1);
        assertTrue(done.findViewById(R.id.payresult_succ_layout).isShown());
        assertTrue(texts(done.getWindow().getDecorView()).contains("已支付：" + String.format("%.2f",
                order(30002).get("payedAmount").getAsLong() / 100.0) + "元"));

        // 30001 is still to pay
        NoPayResultActivity notYet = start(NoPayResultActivity.class,
                new Intent(app, NoPayResultActivity.class).putExtra("k_pay_in_result", new OrderTypeParams(30001L, 1)));
        // Order 30001 is still to pay, so the same request leads to the failed layout and the
        // success layout stays hidden.
        asked("/mapi/payment/noCashayedOrder", 2);
        assertTrue(notYet.findViewById(R.id.payresult_failed_layout).isShown());
        assertFalse(notYet.findViewById(R.id.payresult_succ_layout).isShown());
    }
}
