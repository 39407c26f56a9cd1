/*
 * Event carrying the integer code of a successful WeChat payment.
 */
package com.norberel.pay.wx;

/** 微信支付成功 */
public class WxPaySuccEvent {

	public int code;

	public WxPaySuccEvent(int code) {
		this.code = code;
	}
	
	
	
}
