package com.norberel.eat.global.event;

/**
 * 刷新订单列表。由支付流程完成后触发
 */
public final class PaymentFinishedEvent {
    
}
