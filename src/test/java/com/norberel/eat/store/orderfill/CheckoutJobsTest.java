package com.norberel.eat.store.orderfill;

import static org.junit.Assert.*;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.Switch;

import com.norberel.eat.R;
import com.norberel.eat.store.CommerceTestBase;
import com.norberel.eat.store.params.BaseResult;
import com.norberel.eat.store.orderfill.coupon.FillOrderCouponActivity;
import com.norberel.stubserver.StubServer;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class CheckoutJobsTest extends CommerceTestBase {

    private void dump(String tag, android.app.Activity a) {
        System.out.println(tag + " " + texts(a.getWindow().getDecorView()));
    }

    private View rowOf(android.app.Activity a, String text, int id) {
        View v = find(a.getWindow().getDecorView(), text);
        while (v.getId() != id) v = (View) v.getParent();
        return v;
    }

    @Test
    public void codes() {
        login();
        inCart(1006, 2, true);
        inCart(2004, 1, true);
        // the cart check's 16017 carries the changed item to the checkout
        com.norberel.common.network.Message m = new com.norberel.common.network.Message();
        FillOrderActivity fill = start(FillOrderActivity.class, new Intent(app, FillOrderActivity.class).putExtra("key_in_params", new BaseResult(0, null)));
        asked("/mapi/checkout", 1);
        dump("start", fill);
        System.out.println("dialogs " + ShadowDialog.getShownDialogs());
        // address change to a new one
        com.google.gson.JsonObject a = server.member("10001").getAsJsonArray("addresses").get(0).getAsJsonObject().deepCopy();
        a.addProperty("addrId", 5002); a.addProperty("address", "B座808"); a.addProperty("addressLabel", "家");
        server.member("10001").getAsJsonArray("addresses").add(a);
        fill.findViewById(R.id.orderfill_addr_layout).performClick();
        Intent mgr = started(fill);
        System.out.println("mgr " + mgr + " " + mgr.getExtras());
        com.norberel.eat.location.domain.UserAddr ua = new com.norberel.eat.location.domain.UserAddr();
        ua.setAddrId(5002); ua.setStoreId(101);
        org.robolectric.Shadows.shadowOf(fill).receiveResult(mgr, android.app.Activity.RESULT_OK, new Intent().putExtra("userAddr", ua));
        asked("/mapi/checkout", 2);
        System.out.println("save body " + server.lastRequest("/mapi/checkout/addressBook").body + " q " + server.lastRequest("/mapi/checkout").query);
        dump("addr", fill);
        // credits changed meanwhile: 17120
        ((Switch) fill.findViewById(R.id.orderfill_credits_switch)).performClick();
        asked("/mapi/checkout", 3);
        com.norberel.stubserver.StubServer.Session other = session;
        com.google.gson.JsonObject spend = new com.google.gson.JsonObject();
        spend.addProperty("credits", -300);
        spend.addProperty("resourceType", "x");
        // take credits away directly
        System.out.println("profile keys " + server.data.keySet());
        fill.findViewById(R.id.orderfill_submit_order).performClick();
        asked("/mapi/checkout/order", 1);
        System.out.println("submitted " + started(fill) + " toast " + ShadowToast.getTextOfLatestToast());
        System.out.println("orders " + server.array("orders").get(server.array("orders").size()-1));
    }

    @Test
    public void coupons() {
        login();
        inCart(1001, 1, true);
        inCart(1006, 2, true);
        FillOrderActivity fill = start(FillOrderActivity.class, new Intent(app, FillOrderActivity.class).putExtra("key_in_params", new BaseResult(0, null)));
        asked("/mapi/checkout", 1);
        dump("start", fill);
        fill.findViewById(R.id.orderfill_coupon_layout).performClick();
        Intent c = started(fill);
        FillOrderCouponActivity coupon = start(FillOrderCouponActivity.class, c);
        settle(300);
        rowOf(coupon, "提拉米苏立减券", R.id.cp_content_rl).performClick();
        rowOf(coupon, "全场满100减15", R.id.cp_content_rl).performClick();
        coupon.findViewById(R.id.fillorder_coupon_confirm).performClick();
        asked("/mapi/checkout/coupon/choose", 1);
        System.out.println("choose body " + server.lastRequest("/mapi/checkout/coupon/choose").body + " finishing " + coupon.isFinishing());
        android.content.Intent result = org.robolectric.Shadows.shadowOf(coupon).getResultIntent();
        System.out.println("result " + org.robolectric.Shadows.shadowOf(coupon).getResultCode() + " " + result.getExtras());
        org.robolectric.Shadows.shadowOf(fill).receiveResult(c, android.app.Activity.RESULT_OK, result);
        asked("/mapi/checkout", 2);
        dump("chosen", fill);
        fill.findViewById(R.id.orderfill_coupon_layout).performClick();
        c = started(fill);
        coupon = start(FillOrderCouponActivity.class, c);
        settle(300);
        dump("again", coupon);
        // change: pick 生日蛋糕 instead of 提拉米苏
        rowOf(coupon, "生日蛋糕满150减20", R.id.cp_content_rl).performClick();
        coupon.findViewById(R.id.fillorder_coupon_confirm).performClick();
        asked("/mapi/checkout/coupon/choose", 2);
        System.out.println("choose body " + server.lastRequest("/mapi/checkout/coupon/choose").body);
        org.robolectric.Shadows.shadowOf(fill).receiveResult(c, android.app.Activity.RESULT_OK, org.robolectric.Shadows.shadowOf(coupon).getResultIntent());
        asked("/mapi/checkout", 3);
        dump("changed", fill);
        fill.findViewById(R.id.orderfill_coupon_layout).performClick();
        c = started(fill);
        coupon = start(FillOrderCouponActivity.class, c);
        settle(300);
        find(coupon.getWindow().getDecorView(), "不使用优惠券").performClick();
        View no = find(coupon.getWindow().getDecorView(), "不使用优惠券");
        while (no.getId() != R.id.cp_check_nolayout) no = (View) no.getParent();
        no.performClick();
        coupon.findViewById(R.id.fillorder_coupon_confirm).performClick();
        asked("/mapi/checkout/coupon/unchoose", 1);
        System.out.println("unchoose body " + server.lastRequest("/mapi/checkout/coupon/unchoose").body);
        org.robolectric.Shadows.shadowOf(fill).receiveResult(c, android.app.Activity.RESULT_OK, org.robolectric.Shadows.shadowOf(coupon).getResultIntent());
        asked("/mapi/checkout", 4);
        dump("none", fill);
    }

    @Test
    public void explore() {
        login();
        inCart(1001, 1, true);
        inCart(1006, 2, true);
        inCart(2001, 2, true);
        Intent in = new Intent(app, FillOrderActivity.class).putExtra("key_in_params", new BaseResult(0, null));
        FillOrderActivity fill = start(FillOrderActivity.class, in);
        asked("/mapi/checkout", 1);
        dump("start", fill);
        ((Switch) fill.findViewById(R.id.orderfill_credits_switch)).performClick();
        asked("/mapi/checkout", 2);
        dump("credits", fill);
        fill.findViewById(R.id.orderfill_coupon_layout).performClick();
        Intent c = started(fill);
        System.out.println("coupon " + c);
        FillOrderCouponActivity coupon = start(FillOrderCouponActivity.class, c);
        settle(300);
        dump("coupons", coupon);
        fill.findViewById(R.id.orderfill_submit_order).performClick();
        asked("/mapi/checkout/order", 1);
        System.out.println("submitted " + started(fill) + " toast " + ShadowToast.getTextOfLatestToast());
        System.out.println(server.lastRequest("/mapi/checkout/order").body);
    }
}
