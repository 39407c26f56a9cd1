/*
 * Converts an Alipay PayResult into a check request. The memo and status are copied directly. The
 * JSON result string is parsed for the signature, sign type and the trade-response object, which
 * is kept as a raw string.
 */
package com.norberel.eat.store.domain;

import com.norberel.pay.ali.PayResult;

import org.json.JSONObject;

public class InCheckAlipayData {
	public String memo;
	public String resultStatus;
	public AlipayResult result;
	
	public static class AlipayResult {
		public String sign;
		public String signType;
		public String verifyParams;
	}
	
	public static class AlipayResponse {
		public String app_id;
		public String auth_app_id;
		public String charset;
		public String code;
		public String msg;
		public String out_trade_no;
		public String seller_id;
		public String timestamp;
		public String total_amount;
		public String trade_no;
	}

	public InCheckAlipayData(PayResult payResult) {
		memo = payResult.getMemo();
		resultStatus = payResult.getResultStatus();
		try {
			AlipayResult result = new AlipayResult();
			JSONObject jsonObject = new JSONObject(payResult.getResult());
			result.sign = jsonObject.optString("sign");
			result.signType = jsonObject.optString("sign_type");
			JSONObject responseObject = jsonObject.optJSONObject("alipay_trade_app_pay_response");
			// A missing response object makes optJSONObject return null, so toString throws and
			// the catch below takes over.
			result.verifyParams = responseObject.toString();
			// Assigned only after every step succeeds, so any parse failure leaves result null
			// rather than half filled.
			this.result = result;
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
}
