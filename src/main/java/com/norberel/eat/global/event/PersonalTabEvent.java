package com.norberel.eat.global.event;

/**
 * 点击了我的Tab
 * 
 */
public final class PersonalTabEvent {
    
}
