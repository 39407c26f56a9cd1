package com.norberel.eat.global.event;

/**
 * Union信息发生变化
 * 
 */
public final class UnionInfoChangedEvent {
    
}
