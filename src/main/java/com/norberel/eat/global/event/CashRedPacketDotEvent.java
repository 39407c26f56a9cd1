package com.norberel.eat.global.event;

/**
 * 现金红包红点显示事件
 * 
 */
public final class CashRedPacketDotEvent {
    
}
