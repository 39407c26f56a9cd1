/*
 * Runs the two checkouts against the server data set up in CommerceTestBase, with member 10001
 * logged in. A delivery checkout from the cart reloads /mapi/checkout after each change of
 * address, coupons and credits, then submits, opens the pay center, empties the cart and finishes.
 * A checkout scanned in the store loads /mapi/checkout/show, offers the invoice, asks before
 * leaving and submits, or shows a dialog that can only close the screen when the order is paid or
 * invalid. The calls to asked count requests cumulatively, so their order matters.
 */
package com.norberel.eat.store.orderfill;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.Switch;

import com.google.gson.JsonObject;
import com.norberel.eat.R;
import com.norberel.eat.location.domain.UserAddr;
import com.norberel.eat.personal.domain.InvoiceFillParams;
import com.norberel.eat.personal.invoice.fill.InvoiceFillActivity;
import com.norberel.eat.store.CommerceTestBase;
import com.norberel.eat.store.orderfill.coupon.FillOrderCouponActivity;
import com.norberel.eat.store.orderfill.orderfood.FillOrderFoodActivity;
import com.norberel.eat.store.orderfill.productlist.FOProductListActivity;
import com.norberel.eat.store.params.BaseResult;
import com.norberel.eat.store.params.PayCenterParams;
import com.norberel.eat.store.pay.PayCenterActivity;
import com.norberel.eat.widget.dialog.QuitCheckoutDialog;
import com.norberel.eat.widget.dialog.SingleButtonDialog;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;

import java.util.List;

/** The checkouts: delivery from the cart, and an order scanned in the store. */
@Config(qualifiers = "w360dp-h1280dp-xhdpi")
public class CheckoutJobsTest extends CommerceTestBase {

    /**
     * Every test runs with member 10001 logged in, and the server's member data below is read from
     * that member.
     */
    @Before
    public void member() {
        login();
    }

    /**
     * BaseResult(0, null) is a cart result with no messages. The checkout is ready once
     * /mapi/checkout has been requested once.
     */
    private FillOrderActivity openCheckout() {
        FillOrderActivity fill = start(FillOrderActivity.class,
                new Intent(app, FillOrderActivity.class).putExtra("key_in_params", new BaseResult(0, null)));
        asked("/mapi/checkout", 1);
        return fill;
    }

    /** Clicks the row of the text, as a finger on it would. */
    static void tap(Activity screen, String text, int rowId) {
        // Starts at the view showing the text and climbs its parents until the row id matches. The
        // row therefore has to be an ancestor of that view, and only that row is clicked.
        android.view.View v = find(screen.getWindow().getDecorView(), text);
        while (v.getId() != rowId) v = (android.view.View) v.getParent();
        v.performClick();
    }

    @Test
    public void deliveryCheckoutWithAddressCouponsAndCreditsSubmitsTheOrder() {
        // One of 1001 and two of 1006 make up the "共3件商品". The amounts expected are ¥284.00, minus
        // the full-reduction of 30, giving ¥254.00, with 404 credits worth ¥4.00.
        inCart(1001, 1, true);
        inCart(1006, 2, true);
        FillOrderActivity fill = openCheckout();
        List<String> shown = texts(fill.getWindow().getDecorView());
        assertTrue(shown.containsAll(List.of("张三", "北京市朝阳区国贸大厦A座1201", "朝阳门店", "共3件商品", "满200减30", "3张可用",
                "¥284.00", "积分余额：404", "本次可抵扣4.00元", "¥254.00")));

        fill.findViewById(R.id.orderfill_buylist_count).performClick();
        Intent products = started(fill);
        assertEquals(FOProductListActivity.class.getName(), products.getComponent().getClassName());
        assertTrue(texts(start(FOProductListActivity.class, products).getWindow().getDecorView()).contains("提拉米苏"));

        // another address of the member, from the address screen
        JsonObject home = server.member("10001").getAsJsonArray("addresses").get(0).getAsJsonObject().deepCopy();
        home.addProperty("addrId", 5002);
        home.addProperty("address", "B座808");
        server.member("10001").getAsJsonArray("addresses").add(home);
        fill.findViewById(R.id.orderfill_addr_layout).performClick();
        UserAddr picked = new UserAddr();
        picked.setAddrId(5002);
        picked.setStoreId(101);
        // The address screen's result is a UserAddr with id 5002 in store 101. This causes the
        // second checkout load, which sends addressBookId 5002 and shows the new address.
        shadowOf(fill).receiveResult(started(fill), Activity.RESULT_OK, new Intent().putExtra("userAddr", picked));
        asked("/mapi/checkout", 2);
        assertEquals("5002", server.lastRequest("/mapi/checkout").q("addressBookId"));
        assertTrue(texts(fill.getWindow().getDecorView()).contains("北京市朝阳区国贸大厦B座808"));

        // a product coupon and a cash coupon
        fill.findViewById(R.id.orderfill_coupon_layout).performClick();
        // Two coupons are ticked and confirmed, which sends one choose request. The coupon
        // screen's result intent is then handed back to the checkout, which loads a third time:
        // 254.00 minus 25.00 of coupons gives ¥229.00.
        Intent couponScreen = started(fill);
        FillOrderCouponActivity coupons = start(FillOrderCouponActivity.class, couponScreen);
        tap(coupons, "提拉米苏立减券", R.id.cp_content_rl);
        tap(coupons, "全场满100减15", R.id.cp_content_rl);
        coupons.findViewById(R.id.fillorder_coupon_confirm).performClick();
        asked("/mapi/checkout/coupon/choose", 1);
        shadowOf(fill).receiveResult(couponScreen, Activity.RESULT_OK, shadowOf(coupons).getResultIntent());
        asked("/mapi/checkout", 3);
        shown = texts(fill.getWindow().getDecorView());
        assertTrue(shown.containsAll(List.of("已选2张", "¥229.00")));

        ((Switch) fill.findViewById(R.id.orderfill_credits_switch)).performClick();
        asked("/mapi/checkout", 4);
        assertTrue(texts(fill.getWindow().getDecorView()).contains("¥225.00"));

        // The submit creates an order whose needPay, 22500 cents, matches ¥225.00 and whose
        // address is 5002. Afterwards the cart is empty and the checkout finishes while the pay
        // center opens.
        fill.findViewById(R.id.orderfill_submit_order).performClick();
        asked("/mapi/checkout/order", 1);
        Intent pay = started(fill);
        assertEquals(PayCenterActivity.class.getName(), pay.getComponent().getClassName());
        long orderId = ((PayCenterParams) pay.getSerializableExtra("k_pay_center")).orderId;
        JsonObject order = order(orderId);
        assertEquals(22500, order.get("needPay").getAsLong());
        assertEquals(5002, order.getAsJsonObject("address").get("addrId").getAsLong());
        assertTrue(session.cart.isEmpty());
        assertTrue(fill.isFinishing());
    }

    /**
     * Order id 30007 in store 101 is scanned; this screen loads /mapi/checkout/show rather than
     * /mapi/checkout.
     */
    private FillOrderFoodActivity openScanned(long orderId) {
        BaseResult.OrderStoreResult scanned = new BaseResult.OrderStoreResult();
        scanned.storeId = 101L;
        scanned.orderId = orderId;
        FillOrderFoodActivity food = start(FillOrderFoodActivity.class,
                new Intent(app, FillOrderFoodActivity.class).putExtra("key_in_params", scanned));
        asked("/mapi/checkout/show", 1);
        return food;
    }

    @Test
    public void scannedOrderChecksOutAsksBeforeLeavingAndSubmits() {
        FillOrderFoodActivity food = openScanned(30007);
        assertEquals("30007", server.lastRequest("/mapi/checkout/show").q("orderId"));
        List<String> shown = texts(food.getWindow().getDecorView());
        // A scanned order is priced at ¥52.00 and has no delivery address, so the address row is
        // not shown.
        assertTrue(shown.containsAll(List.of("朝阳门店", "共3件商品", "¥52.00", "本次可抵扣4.00元")));
        assertFalse(food.findViewById(R.id.orderfill_addr_layout).isShown());

        // the scanned order is known before the submit, so its invoice can be filled in
        food.findViewById(R.id.orderfill_invoice_righttext).performClick();
        // The invoice screen receives the scanned order's id, 30007.
        Intent invoice = started(food);
        assertEquals(InvoiceFillActivity.class.getName(), invoice.getComponent().getClassName());
        assertEquals(30007L, ((InvoiceFillParams) invoice.getSerializableExtra("invoice_fill_params")).orderId);

        // Back does not leave the screen at once: it shows a QuitCheckoutDialog, and its right
        // button keeps the checkout open.
        food.onBackPressed();
        QuitCheckoutDialog ask = dialog(QuitCheckoutDialog.class);
        ask.rightButton.performClick();
        assertFalse(food.isFinishing());

        // The submit opens the pay center for the same order 30007 and records member 10001 on the
        // server's order.
        food.findViewById(R.id.orderfill_submit_order).performClick();
        asked("/mapi/checkout/order", 1);
        Intent pay = started(food);
        assertEquals(PayCenterActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals(30007L, (long) ((PayCenterParams) pay.getSerializableExtra("k_pay_center")).orderId);
        assertEquals("10001", order(30007).get("memberId").getAsString());
    }

    @Test
    public void scannedOrderThatIsPaidOrInvalidShowsTheRefundDialog() {
        // 30002 is not a scanned order: 17125
        FillOrderFoodActivity food = openScanned(30002);
        // The dialog stays up through a back press, and only its button finishes the screen.
        SingleButtonDialog refund = dialog(SingleButtonDialog.class);
        assertTrue(texts(refund.getWindow().getDecorView()).contains("订单无效，请重新扫码"));
        food.onBackPressed();
        assertTrue(refund.isShowing());
        refund.findViewById(R.id.dialog_singlebtn).performClick();
        assertTrue(food.isFinishing());

        // 30007 paid meanwhile: 17124
        order(30007).addProperty("status", 1);
        food = openScanned(30007);
        assertTrue(texts(dialog(SingleButtonDialog.class).getWindow().getDecorView()).contains("该订单已支付，如重复支付款项将原路退回"));
    }
}
