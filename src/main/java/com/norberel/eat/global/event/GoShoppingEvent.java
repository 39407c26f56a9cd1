package com.norberel.eat.global.event;

/**
 * 去逛逛，回到首页
 * 
 */
public final class GoShoppingEvent {
    
}
