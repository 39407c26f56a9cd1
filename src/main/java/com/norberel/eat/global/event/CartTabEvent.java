package com.norberel.eat.global.event;

/**
 * 点击了购物车Tab
 * 
 */
public final class CartTabEvent {
    
}
