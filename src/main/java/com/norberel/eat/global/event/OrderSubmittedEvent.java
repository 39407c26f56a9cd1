package com.norberel.eat.global.event;

/**
 * 下单成功后
 * 
 */
public final class OrderSubmittedEvent {
    
}
