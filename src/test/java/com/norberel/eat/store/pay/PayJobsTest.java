package com.norberel.eat.store.pay;

import static org.junit.Assert.*;

import android.content.Intent;
import android.view.View;

import com.alipay.sdk.app.PayTask;
import com.norberel.eat.MainActivity;
import com.norberel.eat.R;
import com.norberel.eat.store.CommerceTestBase;
import com.norberel.eat.store.orderfill.orderfood.FillOrderFoodActivity;
import com.norberel.eat.store.params.PayCenterParams;

import org.junit.After;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PayJobsTest extends CommerceTestBase {

    @After
    public void unpaid() {
        PayTask.setPaidForTest(false);
    }

    private void dump(String tag, android.app.Activity a) {
        System.out.println(tag + " " + texts(a.getWindow().getDecorView()));
    }

    @Test
    public void food() {
        login();
        MainActivity main = start(MainActivity.class);
        while (started(main) != null) { }
        main.findViewById(R.id.tab_app).performClick();
        Intent qr = started(main);
        org.robolectric.Shadows.shadowOf(main).receiveResult(qr, android.app.Activity.RESULT_OK, new Intent().putExtra("result", "shopapp://orderfood?storeId=101&orderId=30007"));
        Intent food = started(main);
        System.out.println("food " + food);
        FillOrderFoodActivity fill = start(FillOrderFoodActivity.class, food);
        asked("/mapi/checkout/show", 1);
        dump("food", fill);
        fill.findViewById(R.id.orderfill_invoice_righttext).performClick();
        System.out.println("invoice " + started(fill));
        fill.findViewById(R.id.orderfill_submit_order).performClick();
        asked("/mapi/checkout/order", 1);
        Intent pay = started(fill);
        System.out.println("pay " + pay + " " + pay.getExtras());
        PayCenterActivity center = start(PayCenterActivity.class, pay);
        asked("/mapi/payment/cashier", 1);
        settle(2500);
        dump("center", center);
        System.out.println("enabled " + center.findViewById(R.id.payc_paybtn).isEnabled());
        // alipay
        View ali = find(center.getWindow().getDecorView(), "支付宝支付");
        ((View) ali.getParent()).findViewById(R.id.orderfill_pay_checkbox).performClick();
        asked("/mapi/payment/cashier", 2);
        dump("ali", center);
        center.findViewById(R.id.payc_paybtn).performClick();
        asked("/mapi/payment/alipay/sign/order", 1);
        settle(1500);
        System.out.println("unpaid started " + started(center) + " " + ShadowToast.getTextOfLatestToast() + " status " + com.norberel.stubserver.StubServer.current.array("orders").get(6));
        PayTask.setPaidForTest(true);
        center.findViewById(R.id.payc_paybtn).performClick();
        asked("/mapi/payment/alipay/verify/order", 1);
        settle(500);
        Intent res = started(center);
        System.out.println("paid started " + res + " finishing " + center.isFinishing());
        PayResultActivity result = start(PayResultActivity.class, res);
        dump("result", result);
    }
}
