/*
 * Page of reverse records, each with a product summary, plus a check for whether the page holds
 * any records.
 */
package com.norberel.eat.personal.domain;

import android.text.TextUtils;

import java.util.List;

public class OutReverseRecordList {

    public static class ReverseProductInfo {
        public List<Long> productIdList;
        public String totalPrice;
        public int count;

        public String getTotalPrice() {
            return TextUtils.isEmpty(totalPrice) ? "" : totalPrice;
        }
    }

    public static class ReverseRecord {
        public long reverseId;
        public long orderId;
        public int reverseStatus;
        public String reverseStatusName;
        public String reverseStatusDesc;

        public ReverseProductInfo reverseProductInfo;

        public Integer reverseOrderType;
        public long reverseStatusTime;


        /**
         * 是否可以退货
         */
        public boolean isCanRefund = false;

        /**
         * A public field and a method share the name isCanRefund, which Java allows; the field
         * starts false and stays false unless the parsed data or other code sets it.
         */
        public boolean isCanRefund() {
            return isCanRefund;
        }
    }

    public List<ReverseRecord> reverseList;

    /**
     * True for a null or empty reverseList.
     */
    public boolean hasEmpty() {
        return reverseList == null || reverseList.isEmpty();
    }
}
