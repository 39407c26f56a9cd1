/*
 * Serializable set of coupon inputs for a checkout, passed to the coupon screen by StoreNavigator
 * under "k_coupon_fillorder".
 */
package com.norberel.eat.store.params;

import com.norberel.eat.store.domain.OutCheckoutCouponData;
import com.norberel.eat.store.domain.PaybillData;

import java.io.Serializable;
import java.util.List;

public final class CouponCheckoutParams implements Serializable 
{
	public int type;
	public int couponAvailable;
	public Long storeId;
	public Long checkoutId;
	
	/** 优惠券列表 */
	public List<PaybillData.CouponBenefitItem> couponBenefits;
	/**业务端优惠券*/
	public OutCheckoutCouponData checkoutCoupon;
	
	@Override
	public final String toString() {
		// Prints only the two ids, couponAvailable and type, and leaves out both coupon objects; a
		// null id prints as "null".
		StringBuffer sb = new StringBuffer();
		sb.append("storeId = " + storeId)
			.append(", checkoutId = " + checkoutId)
			.append(", couponAvailable = " + couponAvailable)
			.append(", type = " + type);
		return sb.toString();
	}
}
