/*
 * Checkout data for delivery orders, adding the delivery store name, express charge, address, free
 * delivery threshold and delivery time. getStoreName reports deliveryStoreName, and
 * getExpressCharge falls back to "0.00" only for null, so an empty string passes through.
 */
package com.norberel.eat.store.domain;

public class PaybillOnlineData extends PaybillData {

    // 配送门店名称
    public String deliveryStoreName;

    // 配送运费
    public String expressCharge;

    // 配送地址
    public PaybillData.DeliveryAddr addressBook;

    public float freeDeliveryPrice;

    public String deliveryTime;

    public ExpressChargeDeduct expressChargeDeduct;

    public boolean hasAddrInfo() {
        return addressBook != null && addressBook.hasValid();
    }

    public String getExpressCharge() {
        return expressCharge == null ? "0.00" : expressCharge;
    }

    @Override
    public String getStoreName() {
        return deliveryStoreName == null ? "" : deliveryStoreName;
    }
}
