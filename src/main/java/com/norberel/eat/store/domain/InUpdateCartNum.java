/*
 * Request carrying new quantities for cart items, one entry per item.
 */
package com.norberel.eat.store.domain;

import java.util.List;

public class InUpdateCartNum {

	public List<UpdateCartNumItem> itemCountDTOList;
	
	public static class UpdateCartNumItem {
		public long itemId;
		public int count;
		/**
		 * The constructor maps cartId to itemId and productNum to count.
		 */
		public UpdateCartNumItem(long cartId, int productNum) {
			itemId = cartId;
			count = productNum;
		}
		
	}

}
