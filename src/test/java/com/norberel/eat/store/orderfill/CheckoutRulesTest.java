/*
 * Exercises the checkout's rules against the server data of CommerceTestBase, with member 10001
 * logged in and 1001 x1 and 1006 x2 in the cart. Covered are the message codes a submit can get
 * back, items that have changed listed in ExpListDialog, coupon choice kept over reopened coupon
 * screens, credits that cannot be used, and an order with nothing to pay. Each test changes the
 * server's data in place between steps, and asked waits for the running total of requests to a
 * path, so the steps are order-dependent.
 */
package com.norberel.eat.store.orderfill;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CompoundButton;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.norberel.common.network.Message;
import com.norberel.eat.R;
import com.norberel.eat.store.CommerceTestBase;
import com.norberel.eat.store.orderfill.coupon.FillOrderCouponActivity;
import com.norberel.eat.store.params.BaseResult;
import com.norberel.eat.store.params.OrderTypeParams;
import com.norberel.eat.store.params.PayCenterParams;
import com.norberel.eat.store.pay.NoPayResultActivity;
import com.norberel.eat.store.pay.PayCenterActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The checkout's rules: the submit's message codes, the changed items, coupon and credit choice. */
@Config(qualifiers = "w360dp-h1280dp-xhdpi")
public class CheckoutRulesTest extends CommerceTestBase {

    /**
     * Set by openCheckout; submit, shown and coupons all work on this screen.
     */
    private FillOrderActivity fill;

    @Before
    public void member() {
        login();
        inCart(1001, 1, true);
        inCart(1006, 2, true);
    }

    private void openCheckout(BaseResult fromCart) {
        fill = start(FillOrderActivity.class, new Intent(app, FillOrderActivity.class).putExtra("key_in_params", fromCart));
        asked("/mapi/checkout", 1);
    }

    /**
     * The times argument is the running total of submit requests in the test, not the count for
     * this call, so callers pass 1, 2, 3 in turn.
     */
    private void submit(int times) {
        later();
        fill.findViewById(R.id.orderfill_submit_order).performClick();
        asked("/mapi/checkout/order", times);
    }

    /**
     * A null dialog means the checkout screen itself.
     */
    private List<String> shown(android.app.Dialog dialog) {
        return texts(dialog == null ? fill.getWindow().getDecorView() : dialog.getWindow().getDecorView());
    }

    /**
     * Searches the server's products linearly and returns null when the id is absent.
     */
    private JsonObject product(long productId) {
        for (JsonElement p : server.array("products")) {
            if (p.getAsJsonObject().get("productId").getAsLong() == productId) return p.getAsJsonObject();
        }
        return null;
    }

    /**
     * Adds a credits entry to member 10001's profile. Negative entries lower the balance, so -304
     * leaves 100 of the 404 credits.
     */
    private void addCredits(long credits) {
        JsonObject entry = new JsonObject();
        entry.addProperty("credits", credits);
        server.data.getAsJsonObject("accountProfiles").getAsJsonObject("10001").getAsJsonArray("credits").add(entry);
    }

    @Test
    public void submitCodes() {
        openCheckout(new BaseResult(0, null));
        // 17018: the address is gone on the server
        JsonElement addresses = server.member("10001").remove("addresses");
        submit(1);
        assertEquals("请填写收货地址", ShadowToast.getTextOfLatestToast());
        server.member("10001").add("addresses", addresses);

        // 17120: the credits changed since the checkout showed them: reload
        ((CompoundButton) fill.findViewById(R.id.orderfill_credits_switch)).performClick();
        asked("/mapi/checkout", 2);
        addCredits(-304);
        submit(2);
        asked("/mapi/checkout", 3);
        assertEquals("积分余额已变更，请重新确认", ShadowToast.getTextOfLatestToast());
        assertTrue(shown(null).contains("本次可抵扣1.00元"));

        // 17017: the checkout is no longer the server's: toast, submit off, reload
        server.data.getAsJsonObject("checkouts").remove(session.id);
        submit(3);
        assertEquals("结算信息已失效，请重新结算", ShadowToast.getTextOfLatestToast());
        asked("/mapi/checkout", 4);
        assertTrue(server.data.getAsJsonObject("checkouts").has(session.id));
    }

    @Test
    public void itemsChangedOnTheWayAreListedAndThoseShownLostDontStopTheOrder() {
        // the cart's 16017 brings its message: the list opens first, "continue" stays
        Map<String, String> params = new HashMap<>();
        params.put("itemId", "1006101");
        params.put("productName", "提拉米苏");
        Message lost = new Message();
        lost.code = 16022;
        lost.message = "商品已售罄";
        lost.params = params;
        List<Message> messages = new ArrayList<>();
        messages.add(lost);
        openCheckout(new BaseResult(16017, messages));
        ExpListDialog list = dialog(ExpListDialog.class);
        assertTrue(shown(list).containsAll(List.of("提拉米苏", "商品已售罄")));
        list.findViewById(R.id.orderfill_continue).performClick();
        assertFalse(list.isShowing());

        // 1006 goes off sale after the checkout showed it: the submit lists it, "return" reloads
        product(1006).addProperty("saleStatus", 0);
        submit(1);
        list = dialog(ExpListDialog.class);
        assertTrue(shown(list).containsAll(List.of("提拉米苏", "商品已下架")));
        list.returnButton.performClick();
        asked("/mapi/checkout", 2);
        assertTrue(shown(null).contains("失效商品"));

        // now shown as lost, it no longer stops the order of the rest
        submit(2);
        Intent pay = started(fill);
        assertEquals(PayCenterActivity.class.getName(), pay.getComponent().getClassName());
        JsonObject order = order(((PayCenterParams) pay.getSerializableExtra("k_pay_center")).orderId);
        assertEquals(1, order.getAsJsonArray("items").size());
    }

    /**
     * The coupon screen's intent is returned through screen[0], because the caller needs that
     * intent to deliver the result back to fill.
     */
    private FillOrderCouponActivity coupons(Intent[] screen) {
        later();
        fill.findViewById(R.id.orderfill_coupon_layout).performClick();
        screen[0] = started(fill);
        return start(FillOrderCouponActivity.class, screen[0]);
    }

    @Test
    public void couponChoiceKeepsTheEarlierOneAndNoCouponDropsThem() {
        openCheckout(new BaseResult(0, null));
        Intent[] screen = new Intent[1];
        FillOrderCouponActivity page = coupons(screen);
        // the coupons that can't be used say why
        assertTrue(texts(page.getWindow().getDecorView()).containsAll(List.of("本门店不可用", "未满300元")));
        CheckoutJobsTest.tap(page, "提拉米苏立减券", R.id.cp_content_rl);
        page.findViewById(R.id.fillorder_coupon_confirm).performClick();
        asked("/mapi/checkout/coupon/choose", 1);
        shadowOf(fill).receiveResult(screen[0], Activity.RESULT_OK, shadowOf(page).getResultIntent());
        asked("/mapi/checkout", 2);

        // opened again, the chosen one is still ticked; a cash coupon joins it
        page = coupons(screen);
        CheckoutJobsTest.tap(page, "全场满100减15", R.id.cp_content_rl);
        page.findViewById(R.id.fillorder_coupon_confirm).performClick();
        asked("/mapi/checkout/coupon/choose", 2);
        // The second choose request's body still carries 8001 along with the newly ticked coupon.
        assertTrue(server.lastRequest("/mapi/checkout/coupon/choose").body.contains("8001"));
        shadowOf(fill).receiveResult(screen[0], Activity.RESULT_OK, shadowOf(page).getResultIntent());
        asked("/mapi/checkout", 3);
        // Two coupons together take ¥25.0 off.
        assertTrue(shown(null).containsAll(List.of("已选2张", "-¥25.0")));

        page = coupons(screen);
        // The no-coupon row sends unchoose. After the reload all three coupons are offered again
        // and the server's checkout holds no coupons.
        CheckoutJobsTest.tap(page, "不使用优惠券", R.id.cp_check_nolayout);
        page.findViewById(R.id.fillorder_coupon_confirm).performClick();
        asked("/mapi/checkout/coupon/unchoose", 1);
        shadowOf(fill).receiveResult(screen[0], Activity.RESULT_OK, shadowOf(page).getResultIntent());
        asked("/mapi/checkout", 4);
        assertTrue(shown(null).contains("3张可用"));
        assertEquals(0, server.data.getAsJsonObject("checkouts").getAsJsonObject(session.id).getAsJsonArray("coupons").size());
    }

    @Test
    public void creditsThatCantBeUsedTurnTheSwitchBack() {
        // The balance drops to 0 after the checkout has loaded. Switching credits on then asks
        // credits/check, which turns the switch back off and shows the failure toast.
        openCheckout(new BaseResult(0, null));
        addCredits(-404);
        CompoundButton credits = fill.findViewById(R.id.orderfill_credits_switch);
        credits.performClick();
        asked("/mapi/checkout/credits/check", 1);
        assertFalse(credits.isChecked());
        assertEquals(app.getString(R.string.use_credits_failed_tips), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void nothingToPayOpensTheNoPayResult() {
        // Coupon 8003's benefitValue is raised to 1000 before the checkout loads. The order the
        // submit then creates has needPay 0 and status 1, and NoPayResultActivity opens instead of
        // the pay center.
        for (JsonElement c : server.array("memberCoupons")) {
            if (c.getAsJsonObject().get("id").getAsLong() == 8003) c.getAsJsonObject().addProperty("benefitValue", "1000");
        }
        openCheckout(new BaseResult(0, null));
        Intent[] screen = new Intent[1];
        FillOrderCouponActivity page = coupons(screen);
        CheckoutJobsTest.tap(page, "全场满100减15", R.id.cp_content_rl);
        page.findViewById(R.id.fillorder_coupon_confirm).performClick();
        asked("/mapi/checkout/coupon/choose", 1);
        shadowOf(fill).receiveResult(screen[0], Activity.RESULT_OK, shadowOf(page).getResultIntent());
        asked("/mapi/checkout", 2);
        submit(1);
        Intent result = started(fill);
        assertEquals(NoPayResultActivity.class.getName(), result.getComponent().getClassName());
        JsonObject order = order(((OrderTypeParams) result.getSerializableExtra("k_pay_in_result")).orderId);
        assertEquals(0, order.get("needPay").getAsLong());
        assertEquals(1, order.get("status").getAsInt());
    }
}
