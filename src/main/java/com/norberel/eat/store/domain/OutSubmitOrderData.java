/*
 * Order submission response: the order id, where 0 counts as invalid, and whether the client must
 * go on to the payment center.
 */
package com.norberel.eat.store.domain;

public class OutSubmitOrderData {

	public boolean isNeedPay = false;// 是否需要跳转支付中心
	public long orderId;//订单id
	
	/**
	 * Returns the flag; it defaults to false when the response omits it.
	 */
	public boolean isNeedPay() {
		return isNeedPay;
	}
	
	/**
	 * orderId不为0,则为合法的
	 * @return
	 */
	public boolean isValid() {
		return orderId != 0;
	}
	
	@Override
	public String toString() {
		return "[orderId: " + orderId + ", isNeedPay:" + isNeedPay + "]";
	}
}
