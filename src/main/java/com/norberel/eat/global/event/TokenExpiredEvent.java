package com.norberel.eat.global.event;

/**
 * accessToken过期事件
 * 
 */
public final class TokenExpiredEvent {
    
}
