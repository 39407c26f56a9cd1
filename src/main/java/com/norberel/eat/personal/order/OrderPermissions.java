/*
 * Pairs per-order action flags with an optional switch group. Each can* method returns true only
 * when its flag field is set and the matching key in configGroup is on. Every flag starts false,
 * so a new instance allows no action until a caller sets the flags.
 */
package com.norberel.eat.personal.order;

import com.norberel.eat.global.config.ConfigGroup;

/**
 * 订单权限控制
 */
public final class OrderPermissions {

    /**
     * 订单类型
     */
    public int mType;
    public boolean paymentEnabled = false;    // 是否可以支付
    public boolean cancelEnabled = false;       // 是否可以取消
    public boolean confirmReceiptEnabled = false;    // 是否可以确认收货
    public boolean refundEnabled = false;    // 是否可以退款
    public boolean evaluateEnabled = false;    // 是否可以评价
    public boolean oneMoreNoteEnabled = false;    // 是否可以再来一单
    public boolean reOrderEnabled = false;    // 是否可以重新下单
    public boolean invoiceApplyEnabled = false;

    /**
     * 开关配置
     */
    public ConfigGroup configGroup;

    /**
     * The key strings must match the names stored in the switch group. For example, paymentEnabled
     * true and hasConfigTrue("payment") false makes canPay false.
     */
    public final boolean canPay() {
        return paymentEnabled && isConfigEnabled("payment");
    }

    public final boolean canCancel() {
        return cancelEnabled && isConfigEnabled("cancel");
    }

    public final boolean canConfirmReceipt() {
        return confirmReceiptEnabled && isConfigEnabled("confirmReceipt");
    }

    public final boolean canRefund() {
        return refundEnabled && isConfigEnabled("refund");
    }

    public final boolean canEvaluate() {
        return evaluateEnabled && isConfigEnabled("evaluate");
    }

    public final boolean canOneMoreNote() {
        return oneMoreNoteEnabled && isConfigEnabled("oneMoreNote");
    }

    public final boolean canReOrder() {
        return reOrderEnabled && isConfigEnabled("reOrder");
    }

    /**
     * 配置项是否开启。未设置配置组时默认开启.
     * @param key 配置项
     * @return 是否开启
     */
    private boolean isConfigEnabled(String key) {
        // A null group means only the flag fields decide. For example, cancelEnabled true with
        // configGroup null makes canCancel true.
        return configGroup == null || configGroup.hasConfigTrue(key);
    }
}
