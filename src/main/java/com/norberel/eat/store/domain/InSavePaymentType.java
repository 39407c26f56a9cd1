/*
 * Request pairing an order id with the chosen payment channel code; both come from the
 * constructor.
 */
package com.norberel.eat.store.domain;

public class InSavePaymentType {

	public Long orderId;
	public int paymentType; // 支付渠道
	
	public InSavePaymentType(Long orderId, int paymentType) {
		this.orderId = orderId;
		this.paymentType = paymentType;
	}

}
