package com.norberel.eat.global.event;

/**
 * 优惠券页面的未使用数字更新
 * 
 *
 */
public final class CouponUnusedCountEvent {
    
}
