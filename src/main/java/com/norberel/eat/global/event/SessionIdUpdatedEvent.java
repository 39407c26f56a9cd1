package com.norberel.eat.global.event;

/**
 * sessionId已更新
 * 
 */
public final class SessionIdUpdatedEvent {
    
}
