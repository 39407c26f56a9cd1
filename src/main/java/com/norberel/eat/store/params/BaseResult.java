/*
 * Serializable result holding a code and a list of messages, with a retry count and a toast flag
 * that default to 0 and false.
 */
package com.norberel.eat.store.params;

import com.norberel.common.network.Message;

import java.io.Serializable;
import java.util.List;

public class BaseResult implements Serializable 
{
	public int code;
	public List<Message> expMessages;
	
	public int retryCount = 0; //重试次数
	public boolean showErrorToast = false; //是否需要弹出异常toast	
	
	public BaseResult(int code, List<Message> messages) {
		this.code = code;
		this.expMessages = messages;
	}
	
	/**
	 * True when the list is null or empty, so callers need no separate null check.
	 */
	public final boolean hasNoExpMessages() {
		return (expMessages == null || expMessages.isEmpty());
	}

	/**
	 * 订单-店铺信息
	 */
	public static final class OrderStoreResult extends BaseResult 
	{
		public Long orderId;
		public Long storeId;
		
		public OrderStoreResult() {
			// Starts with code -1 and no messages; orderId and storeId stay null until assigned.
			super(-1, null);
		}
	}
}
