/*
 * Receives WeChat pay results through WxPayHandler and rebroadcasts them on the default EventBus
 * as a success or failure event, then leaves the screen. initLayout creates the handler and feeds
 * it the launch intent. onNewIntent reuses that handler for a later intent, so initLayout has to
 * have run first.
 */
package com.norberel.eat.wxapi;

import android.content.Intent;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.norberel.base.BaseActivity;
import com.norberel.pay.wx.OutWxPrePayData;
import com.norberel.pay.wx.WxPayFailedEvent;
import com.norberel.pay.wx.WxPayHandler;
import com.norberel.pay.wx.WxPaySuccEvent;

import org.greenrobot.eventbus.EventBus;

public class WXPayEntryActivity extends BaseActivity implements IWXAPIEventHandler {

    private WxPayHandler payHandler;
    private OutWxPrePayData payData;

    @Override
    protected final void initLayout() {
        payData = (OutWxPrePayData) getIntent().getSerializableExtra("k_pay_in_wx");
        payHandler = new WxPayHandler(getApplicationContext());
        payHandler.handleIntent(getIntent(), this);
        logInfo(" paytag activity create ");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        logInfo(" paytag activity onNewIntent ");
        // setIntent comes before handleIntent so the handler reads the new intent through
        // getIntent.
        setIntent(intent);
        payHandler.handleIntent(getIntent(), this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
        logInfo(" paytag onReq , " + baseReq);
    }

    @Override
    public void onResp(BaseResp baseResp) {
        logInfo(" paytag onResp , " + (baseResp == null ? null : "[type=" + baseResp.getType() + ", errCode=" + baseResp.errCode + ", errStr=" + baseResp.errStr + "]"));
        // Responses of any other type post no event. A pay response maps errCode 0 to
        // WxPaySuccEvent and every other code to WxPayFailedEvent carrying that code, and the
        // screen is left in both cases.
        if (baseResp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            if (baseResp.errCode == 0) {
                EventBus.getDefault().post(new WxPaySuccEvent(baseResp.errCode));
            } else {
                EventBus.getDefault().post(new WxPayFailedEvent(baseResp.errCode));
            }
        }
        popBackStackOrFinish();
    }

    @Override
    protected final void releaseResources() {
        logInfo(" paytag activity onDestroyImpl ");
    }
}
