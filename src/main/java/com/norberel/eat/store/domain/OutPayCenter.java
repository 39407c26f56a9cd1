package com.norberel.eat.store.domain;

import android.text.TextUtils;

public class OutPayCenter {
	public long orderId;//订单ID
	private String paidAmount;//实付金额
	public String rewardCredits;//待返回积分
	public int checkedPayType;//Payment Type选中项
	public int[] paymentTypeList;//支付方式列表
	public long remainPayTime;//剩余支付时间
	
	/**
	 * Never returns null; a null or empty amount gives "".
	 */
	public String getPaidAmount() {//确保不返回null
		return TextUtils.isEmpty(paidAmount) ? "" : paidAmount;
	}
	
}
