/*
 * Checkout data whose store name is storeName, returned even when null.
 */
package com.norberel.eat.store.domain;

public class PaybillOrderFoodData extends PaybillData {

    // 取货门店名称
    public String storeName;

    @Override
    public String getStoreName() {
        return storeName;
    }
}
