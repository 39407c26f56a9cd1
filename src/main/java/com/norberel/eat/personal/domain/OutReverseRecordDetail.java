/*
 * Data holder with public fields for the detail of one reverse (return or refund) record. Most
 * getters return an empty string in place of null. Nested types carry the address, the products,
 * the refund lines, the price breakdown and the store data.
 */
package com.norberel.eat.personal.domain;

import android.text.TextUtils;

import com.norberel.common.util.StringUtils;

import java.util.List;

public class OutReverseRecordDetail {
    public String reverseProductCount;
    public String reverseStatusName;
    public String reverseStatusDesc;
    public String reverseModeDesc;
    public String storeName;
    public String deliveryTime;
    public String reverseReasonDesc;
    public String reverseReasonDetail;
    public String reverseTypeDesc;
    public int reverseOrderType;
    public int reverseMode;
    /**
     * reverseType is an Integer, so it is null when absent, unlike the int fields, which default
     * to 0; unboxing it into an int without a check would throw NullPointerException.
     */
    public Integer reverseType;
    public String deliveryMobile;
    public String serviceMobile;
    public int reverseStatus;
    public String orderId;
    public float credits;

    /**
     * Only null is replaced; any other value, including an empty string, is returned as is.
     */
    public String getReverseProductCount() {
        return reverseProductCount == null ? "" : reverseProductCount;
    }

    public String getReverseStatusName() {
        return reverseStatusName == null ? "" : reverseStatusName;
    }

    public String getReverseStatusDesc() {
        return reverseStatusDesc == null ? "" : reverseStatusDesc;
    }

    public String getReverseModeDesc() {
        return reverseModeDesc == null ? "" : reverseModeDesc;
    }

    public String getStoreName() {
        return storeName == null ? "" : storeName;
    }

    public String getDeliveryTime() {
        return deliveryTime == null ? "" : deliveryTime;
    }

    public String getReverseReasonDesc() {
        return reverseReasonDesc == null ? "" : reverseReasonDesc;
    }

    public String getReverseReasonDetail() {
        return reverseReasonDetail == null ? "" : reverseReasonDetail;
    }

    public String getReverseTypeDesc() {
        return reverseTypeDesc == null ? "" : reverseTypeDesc;
    }

    /**
     * Uses the reverseId field declared further down, not orderId, and passes it as text to
     * StringUtils.insertSeparator with a single space.
     */
    public String getFormatReverseId() {
        return StringUtils.insertSeparator(String.valueOf(reverseId), " ");
    }

    public static class AddressInfo {
        public String consigneeName;
        public String consigneeMobile;
        public String address;
        public String addressLabel;
    }

    public AddressInfo addressInfo;

    public static class ProductInfo {
        public long productId;
        public String productName;
        public String price;
        public String count;

        /**
         * TextUtils.isEmpty treats null and an empty string alike, so both give an empty string.
         */
        public String getPrice() {
            return TextUtils.isEmpty(price) ? "" : price;
        }

        public String getCount() {
            return TextUtils.isEmpty(count) ? "" : count;
        }
    }

    public List<ProductInfo> productInfo;

    public static class RefundItem {
        public int payType;
        public String payTypeDesc;
        public String refundAmount;

        public String getPayTypeDesc() {
            return TextUtils.isEmpty(payTypeDesc) ? "" : payTypeDesc;
        }
    }

    public static class RefundResult {
        public String calculateRefundAmount;
        public String deductCreditAmount;

        public List<RefundItem> refundTOList;

        /**
         * True when refundTOList is null or has no entries, so callers need not check for null
         * first.
         */
        public boolean isRefundItemsEmpty() {
            return refundTOList == null || refundTOList.isEmpty();
        }
    }

    /**
     * Price breakdown kept as strings; refundResult is a nested object and is null when not set.
     */
    public static class ReversePriceInfo {
        public String productTotalPrice;
        public String totalPrice;
        public String expressCharge;
        public String orderExpressCharge;
        public RefundResult refundResult;
    }

    public ReversePriceInfo reversePriceInfo;

    public static class StoreInfo {
        public String openTime;
        public String storeAddress;
        public String storeTelephone;

        public String getOpenTime() {
            return openTime == null ? "" : openTime;
        }

        public String getStoreAddress() {
            return storeAddress == null ? "" : storeAddress;
        }

        public String getStoreTelephone() {
            return storeTelephone == null ? "" : storeTelephone;
        }
    }

    public StoreInfo storeInfo;

    /**
     * Timestamps of the record's stages, kept as strings with no getters; they are read directly
     * and can be null.
     */
    public String applyTime;
    public String auditTime;
    public String completeTime;
    public int reverseImageCount;
    public long reverseId;

    /**
     * Counts product entries, not the units in each entry's count; for example two ProductInfo
     * entries give 2 and a null list gives 0.
     */
    public int getSkuCount() {
        return productInfo == null ? 0 : productInfo.size();
    }
}
