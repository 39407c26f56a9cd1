package com.norberel.eat.global.event;

/**
 * 重新选择收货地址后刷新购物车
 * 
 */
public final class AgainSelectEvent {
    
}
