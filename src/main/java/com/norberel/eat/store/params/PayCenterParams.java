/*
 * Serializable input that StoreNavigator sends to the pay center.
 */
package com.norberel.eat.store.params;

import java.io.Serializable;

/**
 * 支付中心
 */
public final class PayCenterParams implements Serializable 
{
	public Long orderId; //订单ID
	public int payType;
}
