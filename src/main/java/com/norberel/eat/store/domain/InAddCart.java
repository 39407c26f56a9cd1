/*
 * Request body listing products to add to the cart, each with id, count and source path.
 */
package com.norberel.eat.store.domain;

import java.util.List;

public class InAddCart {

	//需要加入购物车的商品列表
	public List<AddCartItem> cartItemTOList;
	
	public static class AddCartItem {
		public long productId;
		public int count;
		public String purchaseSourcePath;
		
	}

}
