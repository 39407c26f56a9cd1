package com.norberel.pay.ali;

/**
 * 支付宝支付结果的包装类
 */
public class AlipaySuccEvent {

	/** 是否支付成功 */
	public boolean hasSucc = false;
	/** 支付结果 */
	public PayResult payResult;
	
}
