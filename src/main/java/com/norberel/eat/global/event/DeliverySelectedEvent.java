package com.norberel.eat.global.event;

/**
 * 选中的配送方式
 * 
 *
 */
public final class DeliverySelectedEvent {
    
}
