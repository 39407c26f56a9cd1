/*
 * Holds one mutable int orderStatus, which starts at 8 in every new instance.
 */
package com.norberel.eat.global.event;

/**
 * 保存的当前要修改的order状态信息。eg.支付状态、配送状态等
 *
 */
public final class OrderStatusHolder {
    
    /**
     * 状态值
     */
    public int    orderStatus     = 8;

    public OrderStatusHolder() {
    }

}
