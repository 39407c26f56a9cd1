/*
 * Serializable input for the product detail screen; the no-argument constructor leaves ids at 0
 * and strings null, and the two-argument one sets only the ids.
 */
package com.norberel.eat.store.params;

import java.io.Serializable;

/**
 * 商品详情参数
 */
public final class ProductDetailParams implements Serializable 
{
	public long storeId;
	public long productId;
	public String productImage;//主图
	public String productName;
	
	public ProductDetailParams() {}

	public ProductDetailParams(long storeId, long productId) {
		super();
		this.storeId = storeId;
		this.productId = productId;
	}
}
