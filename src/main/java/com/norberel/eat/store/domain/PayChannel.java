/*
 * Payment channel codes 0 to 3, one equality predicate per code, and a helper that takes the first
 * offered type as the default. A channel outside 0 to 3 makes every predicate return false.
 */
package com.norberel.eat.store.domain;

/**
 * 支付渠道(用于paybill和checkout接口)
 * 
 */
public class PayChannel {
	public static final int PAY_CNL_WECHAT = 0;
	/**
	 * WeChat (0) is the fallback that getDefaultPayType returns when no types are given.
	 */
	public static final int PAY_DEFAULT = PAY_CNL_WECHAT;
	public static final int PAY_CNL_ALIPAY = 1;
	public static final int PAY_CNL_CASH = 2;
	public static final int PAY_CNL_POS_CARD = 3;//POS机刷卡支付
	
	public int[] paymentTypeList;

	public boolean hasPayTypeListEmpty() {
		return paymentTypeList == null || paymentTypeList.length == 0;
	}
	
	public static boolean isPayWechat(int channel) {
		return channel == PAY_CNL_WECHAT;
	}

	public static boolean isAlipay(int channel) {
		return channel == PAY_CNL_ALIPAY;
	}

	public static boolean isCashPay(int channel) {
		return channel == PAY_CNL_CASH;
	}

	public static boolean isPosCardPay(int channel) {
		return channel == PAY_CNL_POS_CARD;
	}

	/**
	 * 默认显示第一个PaymentType
	 * @param payTypes
	 * @return
	 */
	public static int getDefaultPayType(int[] payTypes) {
		// A null or empty array falls back to PAY_DEFAULT; otherwise the first entry wins, so {1,
		// 2} gives 1 (Alipay).
		return (payTypes == null || payTypes.length <= 0) ? PAY_DEFAULT : payTypes[0];
	}
}
