package com.norberel.eat.global.event;

/**
 * 登录成功
 * 
 */
public final class LoginEvent {
    
}
