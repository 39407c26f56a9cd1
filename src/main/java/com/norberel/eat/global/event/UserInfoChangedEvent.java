package com.norberel.eat.global.event;

/**
 * 用户信息发生变化，需要刷新
 * 
 */
public final class UserInfoChangedEvent {
    
}
