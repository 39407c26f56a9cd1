package com.norberel.eat.global.event;

/**
 * 刷新订单列表。由新订单评价后触发
 */
public final class OrderEvaluatedEvent {

}
