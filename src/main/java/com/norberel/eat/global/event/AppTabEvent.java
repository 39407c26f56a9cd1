package com.norberel.eat.global.event;

/**
 * 点击了应用Tab
 * 
 */
public final class AppTabEvent {
    
}
