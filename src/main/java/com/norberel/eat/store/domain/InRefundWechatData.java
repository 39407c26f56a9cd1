/*
 * Refund request fields: client IP, order id and refund fee, all nullable boxed values.
 */
package com.norberel.eat.store.domain;

/**
 * 微信退款请求参数.
 */

public class InRefundWechatData {

	public String clientIp;
	public Long orderId;
	public Integer refundFee;
}
