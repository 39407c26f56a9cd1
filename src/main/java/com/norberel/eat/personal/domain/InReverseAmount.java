/*
 * Builds the body for submitting an after-sale refund or return: order id, after-sale id, refund
 * mode, reason, reverse type and a list of product lines. Callers set the scalar fields through
 * setters. They fill the product list either directly or by converting ReverseOrderItem objects
 * with castToInProductList, which copies each item's id and count into a new InProductList.
 */
package com.norberel.eat.personal.domain;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 提交退款退货
 */
public class InReverseAmount implements Serializable {

    //订单号	整型	√
    private long orderId;

    //售后单号	长整型	√	多商品申请售后时不传，单商品申请售后时不能为空
    private long reverseId;

    //退款方式	整型	√	2：线下退款  4：原路返回  5：充值到余额
    private int refundMode;

    //退款原因	整型	√	-1：其他  0：不想要了   1：商品错拿  2：商品质量问题  3：少件漏货   4：未收到货   5：多收货款   6：其他 7：整单退款
    private int refundReason;

    //是否仅退款	整型	√	1：仅退款  2：退款退货
    private int reverseType;

    //商品明细	List<ProductList>	X
    private List<InProductList> productList;

    public void setReverseType(int reverseType) {
        this.reverseType = reverseType;
    }

    public void setOrderId(long orderId) {
        this.orderId = orderId;
    }

    public void setReverseId(long reverseId) {
        this.reverseId = reverseId;
    }

    public void setRefundMode(int refundMode) {
        this.refundMode = refundMode;
    }

    public void setRefundReason(int refundReason) {
        this.refundReason = refundReason;
    }

    public void setProductList(List<InProductList> productList) {
        this.productList = productList;
    }

    /**
     * Replaces any existing product list; a null or empty input leaves an empty list rather than
     * null.
     */
    public void castToInProductList(List<ReverseOrderItem> itemList) {
        setProductList(cast(itemList));
    }

    /**
     * Builds a fresh list, so later changes to itemList do not affect it; e.g. two items with
     * counts 1 and 3 give two entries carrying those counts and their item ids.
     */
    private List<InProductList> cast(List<ReverseOrderItem> itemList) {
        List<InProductList> list = new ArrayList<>();
        if (itemList == null || itemList.isEmpty()) {
            return list;
        }
        for (ReverseOrderItem item : itemList) {
            InProductList product = new InProductList();
            product.count = item.getCount();
            product.itemId = item.getItemId();
            list.add(product);
        }
        return list;
    }

    /**
     * 商品信息
     */
    public static class InProductList {
        //商品ID	长整型	√
        long itemId;

        //商品数量	整型	√
        int count;

        public long getItemId() {
            return itemId;
        }

        public int getCount() {
            return count;
        }
    }
}
