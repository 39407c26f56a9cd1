/*
 * Pairs a productId with its sale attributes; isSaleAttrEmpty treats null and empty lists alike.
 */
package com.norberel.eat.store.domain;

import java.util.List;

public class Product {

    public long productId;
    public List<SaleAttribute> saleAttributes;

    public boolean isSaleAttrEmpty() {
        return saleAttributes == null || saleAttributes.size() == 0;
    }
}
