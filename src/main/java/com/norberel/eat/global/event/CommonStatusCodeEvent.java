package com.norberel.eat.global.event;

/**
 * 有返回通用状态码时触发
 * 
 */
public final class CommonStatusCodeEvent {

}
