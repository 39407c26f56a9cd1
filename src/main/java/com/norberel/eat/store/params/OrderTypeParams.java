/*
 * Serializable pair of an order id, which may be null, and an integer order type, both set in the
 * constructor.
 */
package com.norberel.eat.store.params;

import java.io.Serializable;

public final class OrderTypeParams implements Serializable
{  
    public Long orderId;  
    public int orderType;  
  
    public OrderTypeParams(Long orderId, int orderType) {  
        this.orderId = orderId;  
        this.orderType = orderType;  
    }  
}
