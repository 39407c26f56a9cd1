/*
 * Wraps the WeChat OpenSDK IWXAPI. The constructor creates it and registers it under mAppId.
 * callWXApi copies the server's prepay fields into a PayReq and sends it, and handleIntent
 * forwards callback intents to the given event handler. The remaining methods report whether
 * WeChat is installed and whether its supported API level reaches a fixed threshold.
 */
package com.norberel.pay.wx;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.norberel.common.log.Logger;

public class WxPayHandler {

	private final static String TAG = "paytag";
	/**
	 * The same value is registered in the constructor and sent as PayReq.appId, so both must
	 * match.
	 */
	private String mAppId = "YOUR_WX_APP_ID";
	private String mPartnerId = "YOUR_WX_PARTNER_ID";
	private IWXAPI mWXApi;

	public WxPayHandler(Context context) {
		mWXApi = WXAPIFactory.createWXAPI(context, mAppId);
		mWXApi.registerApp(mAppId);
	}
	
	public boolean handleIntent(Intent data, IWXAPIEventHandler handler) {
		return mWXApi.handleIntent(data, handler);
	}
	
	public void callWXApi(OutWxPrePayData payData) {
		PayReq req = new PayReq();
		req.appId = mAppId;
		req.partnerId = mPartnerId;
		req.prepayId = payData.prePayId;
		req.nonceStr = payData.noncestr;
		req.timeStamp = payData.timestamp;
		req.packageValue = payData.packageName;
		req.sign = payData.sign;
		mWXApi.sendReq(req);
	}
	
	public boolean isPaySupported() {
		int sdkInt = mWXApi.getWXAppSupportAPI();
		return sdkInt >= 0x22000001;
	}
	
	public boolean isWXInstalled() {
		return mWXApi.isWXAppInstalled();
	}
	
	public void printLog(String str) {
		Logger.info(TAG, str);
	}
	
}
