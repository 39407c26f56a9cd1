package com.norberel.eat.global.event;

/*
 * 微信登录回调结果的消息
 * 
 */
public final class WechatLoginResultEvent {
    
}
