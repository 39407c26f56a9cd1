/*
 * Carries the order string that AliPayHandler passes to the Alipay SDK, plus a URL-encoding helper
 * that returns the input unchanged on failure.
 */
package com.norberel.pay.ali;

import java.net.URLEncoder;

public class OutPreAliPayData {
	/** 发给调用端去调支付宝用的脚本 */
	public String orderInfos;
	
	public String getOrderInfos() {
		return orderInfos;
	}
	
	/**
	 * 对支付参数信息进行urlencode处理, 失败时返回原值
	 */
	private String urlEncoder(String value, String charset ) {
		String target = value;
		try {
			target = URLEncoder.encode(value, charset);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return target;
	}
}
