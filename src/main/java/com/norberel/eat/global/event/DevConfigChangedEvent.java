package com.norberel.eat.global.event;

/**
 * 开发配置已更改
 * 
 */
public final class DevConfigChangedEvent {
    
}
