/*
 * Checks how the pay center picks a payment channel and how a WeChat answer is settled against the
 * stub server. Each test logs in, seeds or edits order 30001 in the server's data, opens the pay
 * center and drives it. One test shows that the server's paymentType decides the checked box, the
 * signing request and the saved type. The other feeds WeChat answers through WXPayEntryActivity
 * and reads the result screen the pay center starts, changing server.data between steps.
 */
package com.norberel.eat.store.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.CheckBox;

import com.google.gson.JsonObject;
import com.norberel.eat.R;
import com.norberel.eat.store.CommerceTestBase;
import com.norberel.eat.store.domain.OutCheckPayData;
import com.norberel.eat.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;

import java.util.List;

/** How the channels are paid: the server's channel choice, and WeChat's answers checked with the server. */
@Config(qualifiers = "w360dp-h1280dp-xhdpi")
public class PayRulesTest extends CommerceTestBase {

    /**
     * Every test here runs as a logged-in member.
     */
    @Before
    public void member() {
        login();
    }

    /** WeChat hands its answer to the app's WXPayEntryActivity. */
    private void wechatAnswers(int errCode) {
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        // A new WXPayEntryActivity is started for each answer, and only errCode is set on the
        // response.
        start(WXPayEntryActivity.class).onResp(resp);
    }

    private CheckBox box(PayCenterActivity center, String channel) {
        // The label text is found first; its parent row holds the orderfill_pay_checkbox that
        // belongs to that channel.
        return ((android.view.View) find(center.getWindow().getDecorView(), channel).getParent()).findViewById(R.id.orderfill_pay_checkbox);
    }

    @Test
    public void theChannelTheServerChecksIsTheOnePaidWith() {
        // paymentType 1 on the server's order makes Alipay the checked channel, so the Alipay sign
        // request and a saved type of 1 follow.
        order(30001).addProperty("paymentType", 1);
        PayCenterActivity center = openPayCenter(30001);
        assertTrue(box(center, "支付宝支付").isChecked());
        assertFalse(box(center, "微信支付").isChecked());
        center.findViewById(R.id.payc_paybtn).performClick();
        asked("/mapi/payment/alipay/sign/order", 1);
        // The channel is read from the JSON body of the last paymentType/save request, so this
        // checks what the app sent.
        assertEquals(1, new com.google.gson.JsonParser().parse(server.lastRequest("/mapi/order/paymentType/save").body)
                .getAsJsonObject().get("paymentType").getAsInt());
    }

    @Test
    public void wechatsAnswerIsCheckedWithTheServer() {
        JsonObject order = order(30001);
        PayCenterActivity center = openPayCenter(30001);
        // a cancel only stays on the pay center
        wechatAnswers(-2);
        // settle leaves time for any stray request, so the zero count shows a cancel never asks
        // for the WeChat order.
        settle(300);
        assertEquals(0, count("/mapi/payment/wechat/order"));
        assertFalse(center.isFinishing());

        // WeChat says paid, but the server has no paid prepay: the result is a failure
        wechatAnswers(0);
        // With no paid prepay in wxPrepays, errCode 0 still ends on the failure layout, and the
        // order's status stays 0.
        asked("/mapi/payment/wechat/order", 1);
        Intent failed = started(center);
        assertFalse(((OutCheckPayData) failed.getSerializableExtra("k_pay_in_result")).hasSucc);
        assertTrue(start(PayResultActivity.class, failed).findViewById(R.id.payresult_failed_layout).isShown());
        assertEquals(0, order.get("status").getAsInt());

        // The prepay matches the order's id and its needPay amount and is marked paid, so the next
        // check finds it.
        JsonObject prepay = new JsonObject();
        prepay.addProperty("orderId", 30001);
        prepay.add("amount", order.get("needPay"));
        prepay.addProperty("paid", true);
        server.data.getAsJsonObject("wxPrepays").add("wxtest", prepay);
        // A fresh pay center is opened because the first one already started its result screen;
        // the WeChat order count is now 2.
        center = openPayCenter(30001);
        wechatAnswers(0);
        asked("/mapi/payment/wechat/order", 2);
        Intent paid = started(center);
        List<String> shown = texts(start(PayResultActivity.class, paid).getWindow().getDecorView());
        // The success screen names the channel and the amount in the form that PayJobsTest.yuan
        // gives for the order.
        assertTrue(shown.containsAll(List.of("支付成功", "微信支付：" + PayJobsTest.yuan(order) + "元")));
        assertEquals(1, order.get("status").getAsInt());
    }
}
