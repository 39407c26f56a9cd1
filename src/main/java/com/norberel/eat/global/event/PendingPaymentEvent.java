package com.norberel.eat.global.event;

/**
 * 发起支付时，保存的orderOut
 *
 */
public final class PendingPaymentEvent {

}
