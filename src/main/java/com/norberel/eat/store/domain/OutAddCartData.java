/*
 * Response to adding items to the cart: cart id, item count, the added products and any freight
 * error messages. Helpers test both lists. They also look up the freight message for a product by
 * its productId map value, falling back to the sole message when the list has exactly one entry.
 */
package com.norberel.eat.store.domain;

import android.text.TextUtils;

import com.norberel.common.network.Message;

import java.util.Iterator;
import java.util.List;

public class OutAddCartData {

	private static final String PRODUCTID = "productId";
	private static final String ITEMID = "itemId";

	//购物车数据
	public int cartId;
	public int cartItemCount;
	public List<OutAddCartItem> productList;
	public List<Message> expMessages;//运费错误信息
	
	public static class OutAddCartItem {
		public int productId;
		public String productName;
		public String price;
		public int count;
	}
	
	public boolean isListNotEmpty() {
		return productList != null && productList.size() > 0;
	}

	public boolean isExpMessageEmpty() {
		return expMessages == null || expMessages.size() == 0;
	}

	/**
	 * 根据商品ID获取
	 * @param productId
	 * @return
	 */
	public Message getExpMessage(String productId) {
		return getExpMessage(expMessages, productId);
	}

	/**
	 * Returns null for a null or empty list. Entries whose productId value is empty are skipped,
	 * and the first entry whose id exactly equals productId wins. With two messages and no match,
	 * the result is null.
	 */
	public static Message getExpMessage(List<Message> messages, String productId) {
		if (messages != null && !messages.isEmpty()) {
			Message message = null;
			for (Message item : messages) {
				String id = item.getMapValue(PRODUCTID);
				if (TextUtils.isEmpty(id)) {
					continue;
				}
				if (id.equals(productId)) {
					message = item;
					break;
				}
			}

		    //未找到且列表只有一个时, 取第一个
			if (message == null && messages.size() == 1) {
				message = messages.get(0);
			}
			return message;
		}
		return null;
	}
}
