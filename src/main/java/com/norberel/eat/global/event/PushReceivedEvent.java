package com.norberel.eat.global.event;

/**
 * 收到推送消息
 * 
 */
public final class PushReceivedEvent {
    
}
