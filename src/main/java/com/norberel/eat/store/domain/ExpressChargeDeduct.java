package com.norberel.eat.store.domain;

/**
 * 订单运费抵扣, 包括免运费和邮费券抵扣
 * 
 */
public class ExpressChargeDeduct {

	/**免运费*/
	public static final int TYPE_FREE = 0;
	/**运费券*/
	public static final int TYPE_COUPON = 1;
	/**
	 * Amount deducted from shipping. Under TYPE_FREE it is 0, so read the type before treating a
	 * zero price as no deduction.
	 */
	public float price;//运费抵扣金额(免运费: 0 或运费券: n)
	public int type;//0:免运费 1:运费券(TYPE_FREE/TYPE_COUPON)
	
	/**
	 * 是否是免运费
	 * @return
	 */
	public boolean isFreeExpress() {
		return isFreeExpress(type);
	}
	/**
	 * 是否是免运费
	 * @param type
	 * @return
	 */
	public static boolean isFreeExpress(int type) {
		return type == TYPE_FREE;
	}
	
	/**
	 * 是否是运费券
	 * @param type
	 * @return
	 */
	public static boolean isFreeCoupon(int type) {
		// True only for TYPE_COUPON (1); any value other than 0 or 1 fails both this check and
		// isFreeExpress.
		return type == TYPE_COUPON;
	}
	
}
