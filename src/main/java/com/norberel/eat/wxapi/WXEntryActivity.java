/*
 * Entry screen for WeChat SDK callbacks that turns a share result into a toast or a log record,
 * then closes itself. initLayout builds the API object with the app id and hands it the launch
 * intent. onNewIntent reuses that object, so initLayout must have run before any later intent
 * arrives.
 */
package com.norberel.eat.wxapi;

import android.content.Intent;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.norberel.base.BaseActivity;
import com.norberel.common.log.Logger;
import com.norberel.common.util.ToastUtils;
import com.norberel.eat.R;
import com.norberel.eat.global.log.LogManager;
import com.norberel.eat.global.log.LogRecord;

public class WXEntryActivity extends BaseActivity implements IWXAPIEventHandler {

    private final String TAG = this.getClass().getSimpleName();

    private IWXAPI api;

    @Override
    protected final void initLayout() {
        api = WXAPIFactory.createWXAPI(this, "WX_APP_ID_PLACEHOLDER");
        api.registerApp("WX_APP_ID_PLACEHOLDER");
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Storing the new intent keeps getIntent in step with the callback being handled.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
    }

    @Override
    public void onResp(BaseResp baseResp) {

        Logger.info(TAG, "resp.errCode = " + baseResp.errCode);

        // Only errCode 0 shows the success toast; every other code goes to the log record below
        // instead.
        switch (baseResp.errCode) {
            case 0:
                ToastUtils.showToast(this, R.string.share_success);
                break;
        }

        if(baseResp.errCode != 0){
            LogRecord logRecord = LogManager.getInstance().createRecord("\u5fae\u4fe1\u5206\u4eab\u5931\u8d25", " errCode=" + baseResp.errCode, -1L);
            LogManager.getInstance().writeRecord(logRecord);
        }

        // Finishing on every response, success or not, keeps this screen from staying on the back
        // stack.
        finish();
    }

    @Override
    protected final void releaseResources() {

    }
}
