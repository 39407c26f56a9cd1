/*
 * Request carrying the chosen member coupons, each a coupon type plus a nullable boxed id.
 */
package com.norberel.eat.store.domain;

public class InChooseCouponData {

	public ChooseCouponItem[] memberCouponList;
	
	public static class ChooseCouponItem {
		public int couponType;
		public Long id;
		public ChooseCouponItem(int couponType, Long id) {
			this.couponType = couponType;
			this.id = id;
		}
	}
	
	
}
