/*
 * Maps each payment method to the numeric code the server uses and a Chinese label for display.
 * The first four reuse PayChannel constants, while point deduction and coupons take the literal
 * codes 4 and 5.
 */
package com.norberel.eat.personal.dialog;

import com.norberel.eat.store.domain.PayChannel;

/**
 * 支付方式
 */
public final class PaymentConstants {

    /**
     * paymentType 是服务器的支付方式编码
     */
    public enum PaymentType {
        WECHAT(PayChannel.PAY_CNL_WECHAT, "微信支付"),
        ALIPAY(PayChannel.PAY_CNL_ALIPAY, "支付宝"),
        CASH(PayChannel.PAY_CNL_CASH, "货到付款"),
        POS_CARD(PayChannel.PAY_CNL_POS_CARD, "POS机刷卡"),
        DEDUCT_POINT(4, "积分抵扣"),
        COUPON(5, "优惠券");

        /**
         * Send or compare this value, not the enum's ordinal or name, when talking to the server.
         */
        public final int paymentType;
        public final String paymentTypeDesc;

        PaymentType(int paymentType, String paymentTypeDesc) {
            this.paymentType = paymentType;
            this.paymentTypeDesc = paymentTypeDesc;
        }
    }
}
