/*
 * Result of a payment check, serializable so it can be passed along whole. It holds order, paid
 * amount, credits and delivery data. Getters format the delivery time as hours and minutes and
 * turn a null or empty paid amount into an empty string.
 */
package com.norberel.eat.store.domain;

import android.text.TextUtils;

import com.norberel.common.util.DateUtils;

import java.io.Serializable;

/**
 * 支付成功后返回的数据.
 *
 */
public class OutCheckPayData implements Serializable {

	public Long orderId;//订单ID
	public String tradeState;//交易状态
	public String payedAmount;//已支付的金额
	public float rewardCredits;//待返还积分
	public Integer orderType;//订单类型
	public Long deliveryTime;//送达时间
	public int deliveryTimeType;//派送方式Type
	/**
	 * Starts at -1, which matches none of the PayChannel codes.
	 */
	public int payChannel = -1;//支付渠道
	public boolean hasSucc = false;//是否支付成功

	public boolean isCheckPaySucc() {
		return hasSucc;
	}
	public String getShowDeliveryDate() {
		String desc = "";
		// A null delivery time gives an empty string instead of a formatted one.
		if (deliveryTime == null) {
			return desc;
		}
		// The HH:mm pattern keeps only hour and minute, so a delivery at 14:05 on any day shows as
		// "14:05".
		return DateUtils.formatDate(deliveryTime.longValue(), "HH:mm");
	}
	
	/**
	 * 积分待返回数量
	 * @return
	 */
	public float getRewardCredits() {
		return rewardCredits;
	}

	/**
	 * 付款金额
	 * @return
	 */
	public String getPayedAmount() {
		if (TextUtils.isEmpty(payedAmount)) {
			return "";
		}
		return payedAmount;
	}
	
	@Override
	public String toString() {
		// Only orderId and tradeState appear in the text; amounts and delivery data are left out.
		return new StringBuffer().append("[orderId=").append(orderId).append(", tradeState=").append(tradeState).append("]").toString();
	}
	
}
