package com.norberel.eat.global.event;

/**
 * 删除订单。由订单列表的删除触发
 */
public final class OrderDeletedEvent {

}
