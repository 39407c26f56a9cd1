package com.norberel.eat.global.event;

/**
 * 优惠券红点显示事件
 * 
 *
 */
public final class CouponDotEvent {
    
}
