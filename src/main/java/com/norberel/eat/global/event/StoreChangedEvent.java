package com.norberel.eat.global.event;

/**
 * 门店发生变化
 * 
 */
public final class StoreChangedEvent {
    
}
