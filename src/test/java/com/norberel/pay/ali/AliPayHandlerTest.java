package com.norberel.pay.ali;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.alipay.sdk.app.PayTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.URLEncoder;

/** The Alipay result is parsed into a PayResult and posted on the EventBus. */
@RunWith(RobolectricTestRunner.class)
public class AliPayHandlerTest {

    private volatile AlipaySuccEvent event;

    @Subscribe
    public void onEvent(AlipaySuccEvent event) {
        this.event = event;
    }

    @After
    public void tearDown() {
        PayTask.setPaidForTest(false);
        EventBus.getDefault().unregister(this);
    }

    @Test
    public void paidResultIsParsedAndPosted() throws Exception {
        EventBus.getDefault().register(this);
        PayTask.setPaidForTest(true);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        OutPreAliPayData data = new OutPreAliPayData();
        data.orderInfos = "app_id=2021000&sign_type=RSA2&biz_content="
                + URLEncoder.encode("{\"out_trade_no\":\"E1001\",\"total_amount\":\"88.00\"}", "UTF-8");

        new AliPayHandler().callAliPay(activity, data);
        for (int i = 0; i < 500 && event == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertTrue(event.hasSucc);
        assertEquals("9000", event.payResult.getResultStatus());
        JSONObject response = new JSONObject(event.payResult.getResult())
                .getJSONObject("alipay_trade_app_pay_response");
        assertEquals("E1001", response.getString("out_trade_no"));
        assertEquals("88.00", response.getString("total_amount"));
    }
}
