/*
 * Serializable holder for an order id and courier and customer service phones, passed as one extra
 * to the order and reverse tracking screens.
 */
package com.norberel.eat.global.gotoo;

import java.io.Serializable;

/**
 * 订单跟踪界面请求参数
 */
public class InOrderTrackParams implements Serializable {
    public Long orderId;
    public String courierPhone;
    public String customServicePhone;
}
