/*
 * Response holding the number of items in the cart.
 */
package com.norberel.eat.store.domain;

/**
 * 购物车件数
 */
public class OutCartCountData {

	public int count;
	
}
