package com.norberel.eat.global.event;

/**
 * 订单状态发生变化
 * 
 */
public final class OrderStatusChangedEvent {
    
}
