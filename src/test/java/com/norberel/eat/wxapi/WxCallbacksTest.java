/*
 * Tests WeChat's callback activities. WXEntryActivity shows a toast for a share response and
 * finishes. WXPayEntryActivity forwards pay results: on success, an already open PayCenterActivity
 * asks the stub server for the order's payment; on failure, a WxPayFailedEvent is posted on the
 * default EventBus. The test class subscribes itself to catch that event and is registered only
 * around the failing call.
 */
package com.norberel.eat.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.norberel.eat.R;
import com.norberel.eat.store.params.PayCenterParams;
import com.norberel.eat.store.pay.PayCenterActivity;
import com.norberel.pay.wx.WxPayFailedEvent;
import com.norberel.stubserver.StubApp;
import com.norberel.stubserver.StubServer;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** WeChat's answers: a share result is told, a pay result reaches the pay center as an event. */
@RunWith(RobolectricTestRunner.class)
public class WxCallbacksTest {

    /**
     * The last failure event received; it stays null until one is posted.
     */
    private WxPayFailedEvent failed;

    /**
     * EventBus's default thread mode delivers on the posting thread, so if onResp posts directly,
     * this field is set before onResp returns.
     */
    @Subscribe
    public void onFailed(WxPayFailedEvent event) {
        failed = event;
    }

    @Test
    public void shareResultIsShownAndTheScreenCloses() {
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        SendMessageToWX.Resp ok = new SendMessageToWX.Resp();
        // 0 is WeChat's success code; -2, used further down, is its user-cancel code.
        ok.errCode = 0;
        entry.onResp(ok);
        assertEquals(entry.getString(R.string.share_success), ShadowToast.getTextOfLatestToast());
        assertTrue(entry.isFinishing());
    }

    @Test
    public void payResultReachesThePayCenter() {
        StubServer server = StubServer.current;
        // Logs user 10001 in on the stub before the pay center opens.
        StubApp.login("10001");
        PayCenterParams params = new PayCenterParams();
        params.orderId = 7001L;
        // The pay center must be alive, holding order 7001 under the "k_pay_center" extra, to
        // react to the pay result.
        Robolectric.buildActivity(PayCenterActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PayCenterActivity.class).putExtra("k_pay_center", params)).setup();

        // paid: the pay center asks the server for the order's payment
        WXPayEntryActivity paid = Robolectric.buildActivity(WXPayEntryActivity.class).setup().get();
        PayResp ok = new PayResp();
        ok.errCode = 0;
        paid.onResp(ok);
        assertTrue(paid.isFinishing());
        // The payment query is asynchronous, so await polls until the stub has received it.
        StubApp.await(() -> server.lastRequest("/mapi/payment/wechat/order") != null);
        assertEquals("7001", server.lastRequest("/mapi/payment/wechat/order").q("orderId"));

        // not paid: a failure event with WeChat's code
        EventBus.getDefault().register(this);
        WXPayEntryActivity cancelled = Robolectric.buildActivity(WXPayEntryActivity.class).setup().get();
        PayResp cancel = new PayResp();
        cancel.errCode = -2;
        cancelled.onResp(cancel);
        // Unregistering right after the call keeps this instance off the default bus for the rest
        // of the run.
        EventBus.getDefault().unregister(this);
        assertEquals(-2, failed.code);
        assertTrue(cancelled.isFinishing());
    }
}
