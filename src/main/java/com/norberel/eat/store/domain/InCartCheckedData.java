/*
 * Request carrying the cart item ids as one string, set at construction.
 */
package com.norberel.eat.store.domain;

public class InCartCheckedData {

	public String itemIds;
	public InCartCheckedData(String itemIds) {
		this.itemIds = itemIds;
	}

}
