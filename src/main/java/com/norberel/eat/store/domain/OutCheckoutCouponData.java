/*
 * Checkout coupons grouped for display. couponMap holds lists of coupon items under string keys,
 * and the K_* constants name the usable and unusable groups for cash/product and freight coupons.
 * Four counters sit beside the map. CheckoutCouponItem adds checkout-only fields to the personal
 * coupon item.
 */
package com.norberel.eat.store.domain;

import com.norberel.eat.personal.domain.OutCouponList;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * Checkout: 组合后的优惠券
 */
public class OutCheckoutCouponData implements Serializable {

	/** 现金优惠券(类型0)-可用 */
	public static final String K_CASH_USABLE = "cashUsable";
	/** 现金优惠券(类型0)-不可用 */
	public static final String K_CASH_DISABLE = "cashDisable";
	/** 商品优惠券-可用 */
	public static final String K_PRODUCT_USABLE = "productUsable";
	/** 商品优惠券-不可用 */
	public static final String K_PRODUCT_DISABLE = "productDisable";
	/** 运费券-可用 */
	public static final String K_EXPRESS_USABLE = "expressFeeUsable";
	/** 运费券-不可用 */
	public static final String K_EXPRESS_DISABLE = "expressFeeDisable";
	
	/** 优惠券类型: 0 商品(现金)优惠券 */
	public static final int TYPE_PRODUCT_CASH = 0;
	/** 优惠券类型: 1 运费券 */
	public static final int TYPE_EXPRESS = 1;

	/** 可使用 */
	public static final int S_USEABLE = 0;
	/** 不可使用 */
	public static final int S_UNUSEABLE = 1;

	/** 优惠券分组: key-分组(K_*), value-优惠券List */
	public Map<String, List<CheckoutCouponItem>> couponMap;
	/**
	 * These counts are separate from couponMap: isEmpty checks only the map, while
	 * hasCashProductCount checks only the two cash/product counts.
	 */
	public int cashProductUsableCount;
	public int cashProductDisableCount;
	public int expressFeeUsableCount;
	public int expressFeeDisableCount;

	/**
	 * Only status 0 counts as usable; any other value, not just 1, is treated as unusable.
	 */
	public static boolean isUseable(int couponStatus) {
		return couponStatus == S_USEABLE;
	}
	
	public boolean isEmpty() {
		return couponMap == null || couponMap.isEmpty();
	}

	/**
	 * True when either count is above zero; false only when both counts are 0.
	 */
	public boolean hasCashProductCount() {
		return cashProductDisableCount > 0 || cashProductUsableCount > 0;
	}
	
	/**
	 * Adds a data-type flag, the coupon activity id and the product ids the sub-coupon applies to;
	 * it stays Serializable so it travels with its parent.
	 */
	public static class CheckoutCouponItem extends OutCouponList.CouponItem implements Serializable {
		public static final int CHECKED_NO = 0;
		public static final int CHECKED_YES = 1;
		/**0无; 1本地模拟; 2仅展示*/
		public int dataType = DTYPE_NONE;
		public static final int DTYPE_NONE = 0;
		public static final int DTYPE_LOCAL = 1;
		public static final int DTYPE_NOSELECT = 2;
		public long couponActivityId;
		/*子优惠券的可用商品ID列表*/
		public List<Long> productidList;

		/**
		 * isLocal and isNoSelect each compare dataType with one DTYPE constant; the default
		 * DTYPE_NONE satisfies neither.
		 */
		public boolean isLocal() {
			return dataType == DTYPE_LOCAL;
		}
		
		public boolean isNoSelect() {
			return dataType == DTYPE_NOSELECT;
		}

		@Override
		public String getMismatchValue() {
			// Overrides the parent getter so callers get an empty string in place of null.
			return mismatchValue == null ? "" : mismatchValue;
		}
	}
}
