package com.norberel.eat.global.event;

/**
 * 点击了首页Tab
 * 
 */
public final class HomeTabEvent {
    
}
