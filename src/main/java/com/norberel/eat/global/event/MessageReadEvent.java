package com.norberel.eat.global.event;

/**
 * 消息已读状态更新
 * 
 */
public final class MessageReadEvent {
    
}
