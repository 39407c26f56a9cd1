package com.norberel.eat.store.detail;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norberel.eat.R;
import com.norberel.eat.global.event.SessionIdUpdatedEvent;
import com.norberel.eat.location.state.StoreSelection;
import com.norberel.eat.personal.dialog.PrefsUtils;
import com.norberel.eat.store.params.ProductDetailParams;
import com.norberel.stubserver.StubApp;
import com.norberel.stubserver.StubServer;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ProductDetailJobTest {

    @Before
    public void store() {
        StoreSelection.getInstance().storeId = 101;
        StoreSelection.getInstance().storeSelected = true;
        PrefsUtils.setSessionId(RuntimeEnvironment.getApplication(), StubServer.current.newSession().id);
        EventBus.getDefault().post(new SessionIdUpdatedEvent());
    }

    static void texts(View v, StringBuilder b) {
        if (v instanceof TextView && v.isShown() && ((TextView) v).getText().length() > 0) b.append(((TextView) v).getText()).append(" | ");
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), b);
    }

    ProductDetailNewActivity open(long id, long store) throws Exception {
        Intent it = new Intent(RuntimeEnvironment.getApplication(), ProductDetailNewActivity.class);
        it.putExtra("k_product_detail_params", new ProductDetailParams(store, id));
        ProductDetailNewActivity a = Robolectric.buildActivity(ProductDetailNewActivity.class, it).setup().get();
        StubApp.await(() -> StubServer.current.lastRequest("/mapi/product/" + id + "/baseInfo/") != null);
        Thread.sleep(500);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        StringBuilder b = new StringBuilder();
        texts(a.getWindow().getDecorView(), b);
        System.out.println("DETAIL " + id + ": " + b);
        return a;
    }

    @Test
    public void detail() throws Exception {
        for (long id : new long[]{1001, 1003, 1005, 1006, 1007, 2003, 2004, 3002, 3004}) {
            ProductDetailNewActivity a = open(id, 101);
            View add = a.findViewById(R.id.detail_cart_addbtn);
            System.out.println("  add enabled " + add.isEnabled() + " remind " + a.findViewById(R.id.detail_remind_btn).getVisibility());
        }
        ProductDetailNewActivity a = open(1001, 101);
        for (int i = 0; i < 6; i++) {
            a.findViewById(R.id.detail_cart_addbtn).performClick();
            Thread.sleep(700);
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
            System.out.println("add " + i + " toast " + ShadowToast.getTextOfLatestToast() + " num " + ((TextView) a.findViewById(R.id.detail_cart_num)).getText());
        }
        System.out.println("detail req " + StubServer.current.lastRequest("/mapi/product/detail").query.get("productId"));
        a = open(1003, 101);
        a.findViewById(R.id.detail_remind_btn).performClick();
        Thread.sleep(500);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        StubServer.Req r = StubServer.current.lastRequest("/mapi/activity/remind");
        System.out.println("remind " + (r == null ? null : r.query) + " toast " + ShadowToast.getTextOfLatestToast() + " btn " + ((TextView) a.findViewById(R.id.detail_remind_btn)).getText());
        System.out.println("reminds " + StubServer.current.data.get("seckillReminds"));
        a.findViewById(R.id.detail_remind_btn).performClick();
        Thread.sleep(500);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        System.out.println("remind2 " + StubServer.current.lastRequest("/mapi/activity/remind").query.get("operateType") + " btn " + ((TextView) a.findViewById(R.id.detail_remind_btn)).getText());
        System.out.println("reminds " + StubServer.current.data.get("seckillReminds"));
        a.findViewById(R.id.header_right_btn).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // other store -> share check
        StoreSelection.getInstance().storeId = 102;
        a.findViewById(R.id.detail_cart_addbtn).performClick();
        Thread.sleep(700);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        System.out.println("share check " + StubServer.current.lastRequest("/mapi/product/check/share").query);
        // no store
        StoreSelection.getInstance().storeId = -1;
        StoreSelection.getInstance().storeSelected = false;
        Intent it = new Intent(RuntimeEnvironment.getApplication(), ProductDetailNewActivity.class);
        it.putExtra("k_product_detail_params", new ProductDetailParams(-1, 1001));
        a = Robolectric.buildActivity(ProductDetailNewActivity.class, it).setup().get();
        System.out.println("no store -> " + shadowOf(a).getNextStartedActivity());
    }
}
