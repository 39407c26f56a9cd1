/*
 * Serializable bag of checkout items and their total count; StoreNavigator passes it under
 * "k_fillorder_products", and fromCart starts false.
 */
package com.norberel.eat.store.params;

import com.norberel.eat.store.domain.PaybillData;

import java.io.Serializable;
import java.util.List;

/**
 * 填写订单信息参数
 */
public final class CheckoutParams implements Serializable 
{
	/** 是否来自购物车*/
	public boolean fromCart = false;
	//结算参数===============================
	public List<PaybillData.CheckoutItem> items;
	public int totalCount; //商品总件数
}
