/*
 * Wraps the current product, its sale attributes and any error messages from loading it. A holder
 * is valid once currProduct is set, and getFirstMessage returns the first error, or null when
 * there are none.
 */
package com.norberel.eat.store.domain;

import com.norberel.common.network.Message;

import java.util.List;

public class ProductHolder {

    public ProductData currProduct;

    public List<SaleAttribute> saleAttributes;

    //增加异常信息列表
    public List<Message> expMessage;

    public boolean isValid() {
        return currProduct != null;
    }

    public boolean isExpMsgEmpty() {
        return expMessage == null || expMessage.size() == 0;
    }

    public Message getFirstMessage() {
        return isExpMsgEmpty() ? null : expMessage.get(0);
    }

    @Override
    public String toString() {
        StringBuffer result = new StringBuffer("ProductHolder[");

        result.append(" isValid: " + isValid());

        result.append("]");

        return "";
    }
}
