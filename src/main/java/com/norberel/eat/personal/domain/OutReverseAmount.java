/*
 * Refund amount breakdown for a reverse order, mostly as ready-formatted strings. It also holds a
 * nested calculation result, whose per-payment entries come from the JSON key refundTOList, and a
 * per-item refund list. RefundCalcPayModel turns its numeric pay type into a description by
 * scanning PaymentConstants.PaymentType on each call.
 */
package com.norberel.eat.personal.domain;

import com.google.gson.annotations.SerializedName;
import com.norberel.eat.personal.dialog.PaymentConstants;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OutReverseAmount implements Serializable {

    private String totalProductRefundAmount;
    public String getTotalProductRefundAmount() {
        return totalProductRefundAmount;
    }

    /**
     * Under Gson's default naming this field is filled from the JSON key refundExpressRee, and
     * getRefundExpressFee returns it.
     */
    private String refundExpressRee;
    public String getRefundExpressFee() {
        return refundExpressRee;
    }

    private String refundCredits;
    public String getRefundCredits() {
        return refundCredits;
    }

    /**
     * One payment method's share of a refund; refundAmount stays a string. payTypeDesc comes from
     * the response, separate from the description getPaymentTypeStr derives.
     */
    public static class RefundCalcPayModel{
        private int payType;
        private String payTypeDesc;
        private String refundAmount;

        public String getPayTypeDesc() {
            return payTypeDesc;
        }

        public int getPaymentType(){
            return payType;
        }
        /**
         * Rebuilds a map from payment type code to description on every call, then looks up
         * payType. The result is null when no included constant has that code, for example when
         * only DEDUCT_POINT or COUPON carries it.
         */
        public String getPaymentTypeStr(){
            int paymentType = payType;

            Map<Integer, String> paymentInfo = new HashMap<>();

            PaymentConstants.PaymentType[] paymentTypes = PaymentConstants.PaymentType.values();
            if(paymentTypes != null && paymentTypes.length > 0){
                for(PaymentConstants.PaymentType paymentTypeObj : paymentTypes){
                    if(paymentTypeObj == null){
                        continue;
                    }

                    boolean isSupport = true;

                    // 积分抵扣与优惠券不列入
                    if(paymentTypeObj == PaymentConstants.PaymentType.DEDUCT_POINT) {
                        isSupport = false;

                    }else if(paymentTypeObj == PaymentConstants.PaymentType.COUPON) {
                        isSupport = false;
                    }
                    // If two included constants share a code, HashMap.put keeps the one that comes
                    // later in values() order.
                    if(isSupport) {
                        paymentInfo.put(paymentTypeObj.paymentType, paymentTypeObj.paymentTypeDesc);
                    }
                }
            }
            return paymentInfo.get(paymentType);

        }


        public String getRefundAmount() {
            return refundAmount;
        }
    }

    /**
     * The amounts here are doubles, unlike the string amounts on the outer class.
     */
    public static class RefundCalcResultModel {
        private double calculateRefundAmount;
        private double deductCreditAmount;

        @SerializedName("refundTOList")
        private List<RefundCalcPayModel> refundCalcPayList;

        public double getCalculateRefundAmount() {
            return calculateRefundAmount;
        }

        public double getDeductCreditAmount() {
            return deductCreditAmount;
        }

        public List<RefundCalcPayModel> getRefundCalcPayList() {
            return refundCalcPayList;
        }
    }

    private RefundCalcResultModel refundCalcResult;
    public RefundCalcResultModel getRefundCalcResult() {
        return refundCalcResult;
    }

    private String takeGoodsHomeExpressFee;
    public String getTakeGoodsHomeExpressFee() {
        return takeGoodsHomeExpressFee;
    }

    private String totalFinalRefundAmount;
    public String getTotalFinalRefundAmount() {
        return totalFinalRefundAmount;
    }

    private String totalRefundAmount;
    public String getTotalRefundAmount() {
        return totalRefundAmount;
    }

    /**
     * Refund amount for one order item, keyed by itemId; getAmount returns refundAmount unchanged
     * as a string.
     */
    public static class OutProductList{
        long itemId;
        String refundAmount;

        public long getItemId() {
            return itemId;
        }

        public String getAmount() {
            return refundAmount;
        }
    }
    private List<OutProductList> productList;
    public List<OutProductList> getProductList() {
        return productList;
    }
}
