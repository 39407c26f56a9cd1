package com.norberel.pay.wx;

/** 调用接口时传的数据 */
public class InWxPrePayParams {
	
	/** 应用名字 */
	public String appName;
	/** 订单id */
	public Long orderId;
	/** 订单来源ip */
	public String clientIp;
	
}
