/*
 * Event carrying the integer code of a failed WeChat payment.
 */
package com.norberel.pay.wx;

/** 微信支付失败 */
public class WxPayFailedEvent {

	public int code;

	public WxPayFailedEvent(int code) {
		this.code = code;
	}
	
	
	
}
