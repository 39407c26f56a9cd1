/*
 * Bundles an order's id, type, amount as text and supplementary-invoice flag, set in one
 * constructor call.
 */
package com.norberel.eat.personal.domain;

import java.io.Serializable;

public class InvoiceFillParams implements Serializable {
    public long orderId;
    public int orderType;
    public String payAmount;

    public boolean isSupplymentInvoice;//	补开

    public InvoiceFillParams(long orderId, int orderType, String orderPrice, boolean isSupplymentInvoice) {
        this.orderId = orderId;
        this.orderType = orderType;
        // The orderPrice argument lands in payAmount.
        this.payAmount = orderPrice;
        this.isSupplymentInvoice = isSupplymentInvoice;
    }
}
