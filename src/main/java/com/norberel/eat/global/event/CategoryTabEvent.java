package com.norberel.eat.global.event;

/**
 * 点击了分类Tab
 * 
 */
public final class CategoryTabEvent {
    
}
