/*
 * Product summary with id, title, subtitle and price. The price is kept as a string, so it is
 * shown as received and must be parsed before any arithmetic.
 */
package com.norberel.eat.store.domain;

/**
 * 商品的基本信息
 */
public class OutProductBase {

    private long productId;
    private String productTitle;
    private String productSubtitle;
    private String price;

    public long getProductId() {
        return productId;
    }

    public String getProductTitle() {
        return productTitle;
    }

    public String getProductSubtitle() {
        return productSubtitle;
    }

    public String getPrice() {
        return price;
    }
}
