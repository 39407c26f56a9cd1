/*
 * Wraps an after-sale fill request as two parts: the order-level parameters in ReqFillParams and a
 * list of ReverseOrderItem lines. Gson's SerializedName annotations bind them to the JSON keys
 * reverseOrderTO and reverseOrderItemTOList, so the Java field names can change freely but those
 * keys must stay as they are. All members are plain getters and setters with no checks, so null
 * lists or zero ids pass through unchanged.
 */
package com.norberel.eat.personal.domain;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class InReverseFill implements Serializable {

    /**
     * Order-level part of the request; every field starts at zero or null and keeps that value
     * unless its setter is called, so an unset id stays 0.
     */
    public static class ReqFillParams {
        private long orderId;
        private long reverseId;
        private String consigneeMobile;
        private String consigneeName;
        private long addressId;//无订单 待支付不传
        private String reasonDesc;
        private int refundMode;// 退款方式-暂时采用该值 当refundType=4时 只能选择3（在线支付原路退回） 当refundType=5时 可以选择5（充值到余额）  /2邮局汇款 /1 支票
        private int refundReason;

        private int refundType; //退款类型  1-退款 2-退货
        private int reverseType;// int	必填	1：仅退款 2：退款退货

        /**
         * Stored as a double, so decimal amounts such as 0.1 are held only approximately.
         */
        private double totalRefundPrice;//仅退款必填 数量货币单位

        public long getOrderId() {
            return orderId;
        }

        public void setOrderId(long orderId) {
            this.orderId = orderId;
        }

        public long getReverseId() {
            return reverseId;
        }

        public void setReverseId(long reverseId) {
            this.reverseId = reverseId;
        }

        public String getConsigneeMobile() {
            return consigneeMobile;
        }

        public void setConsigneeMobile(String consigneeMobile) {
            this.consigneeMobile = consigneeMobile;
        }

        public String getConsigneeName() {
            return consigneeName;
        }

        public void setConsigneeName(String consigneeName) {
            this.consigneeName = consigneeName;
        }

        public long getAddressId() {
            return addressId;
        }

        public void setAddressId(long addressId) {
            this.addressId = addressId;
        }

        public String getReasonDesc() {
            return reasonDesc;
        }

        public void setReasonDesc(String reasonDesc) {
            this.reasonDesc = reasonDesc;
        }

        public int getRefundMode() {
            return refundMode;
        }

        public void setRefundMode(int refundMode) {
            this.refundMode = refundMode;
        }

        public int getRefundReason() {
            return refundReason;
        }

        public void setRefundReason(int refundReason) {
            this.refundReason = refundReason;
        }

        public int getRefundType() {
            return refundType;
        }

        public void setRefundType(int refundType) {
            this.refundType = refundType;
        }

        public int getReverseType() {
            return reverseType;
        }

        public void setReverseType(int reverseType) {
            this.reverseType = reverseType;
        }

        public double getTotalRefundPrice() {
            return totalRefundPrice;
        }

        public void setTotalRefundPrice(double totalRefundPrice) {
            this.totalRefundPrice = totalRefundPrice;
        }
    }

    /**
     * Renaming this field does not change the JSON key; changing the annotation does.
     */
    @SerializedName("reverseOrderTO")
    private ReqFillParams fillParams;

    /**
     * The field name says reserve while the key says reverse; the key from the annotation is the
     * one used in JSON.
     */
    @SerializedName("reverseOrderItemTOList")
    private List<ReverseOrderItem> reserveOrderList;

    /**
     * Returns the stored list itself, so changes made by the caller affect this request.
     */
    public List<ReverseOrderItem> getReserveOrderList() {
        return reserveOrderList;
    }

    public void setReserveOrderList(List<ReverseOrderItem> reserveOrderList) {
        this.reserveOrderList = reserveOrderList;
    }

    public ReqFillParams getFillParams() {
        return fillParams;
    }

    public void setFillParams(ReqFillParams fillParams) {
        this.fillParams = fillParams;
    }
}
