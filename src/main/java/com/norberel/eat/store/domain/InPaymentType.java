/*
 * Request pairing an id with a payment type; the constructor stores its type argument as
 * paymentType.
 */
package com.norberel.eat.store.domain;

public class InPaymentType {
	
	public long id;
	public int paymentType;
	
	public InPaymentType(long id, int type) {
		this.id = id;
		this.paymentType = type;
	}

}
