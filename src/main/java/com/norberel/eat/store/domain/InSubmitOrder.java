/*
 * Order submission request: the checkout id is fixed at construction, while credits and the coupon
 * list are set afterwards.
 */
package com.norberel.eat.store.domain;

import java.util.List;

public class InSubmitOrder {

	public long checkoutId;
	public String credits;//使用的积分
	public List<PaybillData.CouponBenefitItem> memberCouponList;
	
	public InSubmitOrder(long checkoutId) {
		this.checkoutId = checkoutId;
	}
}
