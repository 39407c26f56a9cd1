package com.norberel.eat.global.event;

/**
 * 显示未登录界面
 * 
 */
public final class ShowLoginEvent {
    
}
