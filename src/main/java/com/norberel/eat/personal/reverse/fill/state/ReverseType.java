/*
 * Lists the after-sales service types with int server codes from 0 to 3, which here match their
 * declaration order.
 */
package com.norberel.eat.personal.reverse.fill.state;

/**
 * 售后服务类型，type 是服务器的编码
 */
public enum ReverseType {
    /** 退货 */
    RETURN_GOODS(0),
    /** 换货 */
    EXCHANGE_GOODS(1),
    /** 退款 */
    RECOST(2),
    /** 补发 */
    RESEND_GOODS(3);

    public final int type;

    ReverseType(int type) {
        this.type = type;
    }
}
