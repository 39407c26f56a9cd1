/*
 * Holds a checkout (pay bill) response: item lists, price totals kept as strings, coupon benefits,
 * promos, credits and invoice data, with helpers that read them without null checks at the call
 * site. Once checkoutItemVOList is filled, splitData must run with the server's messages to fill
 * validItemList, checkoutItemVOListForChange and expItemVOList, which the count and emptiness
 * helpers then read. The coupon helpers scan couponBenefit for the first entry whose couponType
 * passes a CouponStatusUtils check, then combine those entries' counts and discounts. Price
 * getters fall back to "0.00", and subclasses supply getStoreName.
 */
package com.norberel.eat.store.domain;

import android.text.TextUtils;

import com.norberel.common.log.Logger;
import com.norberel.common.network.Message;
import com.norberel.common.network.Status;
import com.norberel.eat.personal.coupon.CouponStatusUtils;
import com.norberel.eat.personal.order.OrderStatus;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class PaybillData {

    /**
     * Keys for picking messages by field through Status.getMessages; splitData uses ITEMID with
     * the item's id written as text.
     */
    public static final String ITEMID = "itemId";
    public static final String PRODUCTNAME = "productName";
    public static final String PRICE = "price";
    public static final String COUNT = "count";
    public static final String PRODUCTID = "productId";

    public List<CheckoutItem> checkoutItemVOList;

    public List<CheckoutItem> checkoutItemVOListForChange;

    public long checkoutId;

    public int validProductCount;

    public int invalidProductCount;

    private String totalProductPrice;

    private String totalActualPrice;

    private String totalBenefitPrice;

    public List<CheckoutItem> validItemList;

    public List<CheckoutItem> expItemVOList;

    public List<PromoItem> promoList;

    public OutCheckoutCouponData couponInfo;

    public List<CouponBenefitItem> couponBenefit;

    public PaybillData.CreditsInfo creditsInfo;

    public InvoiceInfo invoiceInfo;

    public Long orderId;

    /**
     * Sorts checkoutItemVOList into valid, changed and expired lists, using the messages matched
     * to each item by its itemId. With null or empty messages, validItemList becomes the same list
     * object as checkoutItemVOList, and the changed and expired lists keep whatever they held
     * before. Items with no matching message go straight to the valid list. The valid list is
     * deduplicated through CheckoutItem.equals, so two items with the same itemId and productId
     * appear there once. The changed list has no such check and can hold an item twice. All three
     * fields are replaced only after the loop ends.
     */
    public void splitData(List<Message> messages) {
        if (messages == null || messages.isEmpty()) {
            Logger.i(getClass().getSimpleName(), " splitData messages empty ");

            validItemList = checkoutItemVOList;
            return;
        }


        Logger.i(getClass().getSimpleName(), " splitData messages not empty " + messages.size());

        // 结算商品列表
        List<CheckoutItem> src = checkoutItemVOList;

        // 有效商品列表
        List<CheckoutItem> validList = new ArrayList<>();
        // 修改列表
        List<CheckoutItem> editList = new ArrayList<>();
        // 失效列表
        List<CheckoutItem> expList = new ArrayList<>();

        // 遍历data
        for (int i = 0, len = src.size(); i < len; i++) {
            CheckoutItem item = src.get(i);
            List<Message> items = Status.getMessages(messages, PaybillData.ITEMID, String.valueOf(item.itemId));

            if (items == null || items.isEmpty()) {
                validList.add(item);
            } else {
                // Each message regroups the item. Null keeps it valid. Code 0 and isCheckoutPriceChange
                // codes make it valid and changed. isCheckoutProductUnavailable codes make it changed
                // only. Any other code expires it. With several messages the item can land in more
                // than one list, and expMsg keeps the last one.
                for (int j = 0, ll = items.size(); j < ll; j++) {
                    Message msg = items.get(j);

                    // sets expMsg
                    item.expMsg = msg;

                    // regroup
                    if (msg == null) {
                        if (!validList.contains(item)) {
                            validList.add(item);
                        }
                    } else if (msg.code == 0) {
                        if (!validList.contains(item)) {
                            validList.add(item);
                        }

                        editList.add(item);
                    } else {
                        // 限购情况特殊处理
                        if (OrderStatus.isCheckoutPriceChange(msg.code)) {
                            // 有效且修改数据列表
                            if (!validList.contains(item)) {
                                validList.add(item);
                            }
                            editList.add(item);

                        } else if (OrderStatus.isCheckoutProductUnavailable(msg.code)) {
                            // 修改数据列表
                            editList.add(item);
                        } else {
                            // 失效数据列表
                            expList.add(item);
                        }
                    }
                }
            }
        }

        validItemList = validList;
        checkoutItemVOListForChange = editList;
        expItemVOList = expList;
    }

    public boolean isValidItemsEmpty() {
        return validItemList == null || validItemList.isEmpty();
    }

    public boolean isExpItemsEmpty() {
        return expItemVOList == null || expItemVOList.isEmpty();
    }

    public boolean hasCouponInfos() {
        return couponInfo != null;
    }

    public boolean hasPromoList() {
        return promoList != null && !promoList.isEmpty();
    }

    public boolean hasCreditsBalance() {
        return creditsInfo != null && creditsInfo.hasCreditsBalance();
    }

    public int getValidCount() {
        return validProductCount;
    }

    public int getInvalidCount() {
        return invalidProductCount;
    }

    /**
     * Returns 0 when the changed list is still null or is empty; an item that splitData added
     * twice counts twice.
     */
    public int getChangeCount() {
        return checkoutItemVOListForChange == null || checkoutItemVOListForChange.isEmpty() ? 0 : checkoutItemVOListForChange.size();
    }

    public List<CheckoutItem> getChangeItemList() {
        return checkoutItemVOListForChange;
    }

    /**
     * 获取产品抵用券等数据
     */
    public PaybillData.CouponBenefitItem getProductBenefitItem() {
        // Returns the first couponBenefit entry whose couponType passes isStatusUnused, or null
        // when the list is null or nothing passes. Resetting result after each miss keeps a
        // failing last entry from being returned.
        PaybillData.CouponBenefitItem result = null;
        if (couponBenefit != null) {
            for (PaybillData.CouponBenefitItem item : couponBenefit) {
                result = item;
                if (CouponStatusUtils.isStatusUnused(item.couponType)) {
                    break;
                }
                result = null;
            }
        }

        return result;
    }

    /**
     * Same scan as getProductBenefitItem, except that it returns the first entry passing
     * isStatusUsed.
     */
    public PaybillData.CouponBenefitItem getCashBenefitItem() {
        PaybillData.CouponBenefitItem result = null;
        if (couponBenefit != null) {
            for (PaybillData.CouponBenefitItem item : couponBenefit) {
                result = item;
                if (CouponStatusUtils.isStatusUsed(item.couponType)) {
                    break;
                }
                result = null;
            }
        }

        return result;
    }

    /**
     * Adds the memberCouponIdList sizes of the entries found by getProductBenefitItem and
     * getCashBenefitItem; a missing entry adds 0.
     */
    public int getProductAndCashBenefitCount() {
        PaybillData.CouponBenefitItem productBenefitItem = getProductBenefitItem();
        PaybillData.CouponBenefitItem cashBenefitItem = getCashBenefitItem();

        int pCount = 0;

        if (productBenefitItem != null) {
            pCount = productBenefitItem.getUsedCount();
        }

        if (cashBenefitItem != null) {
            pCount += cashBenefitItem.getUsedCount();
        }

        return pCount;
    }

    /**
     * Sums the two entries' float discounts and rounds the total to two places half-up through
     * BigDecimal. For example, 2.5 and 1.125 give 3.625, which becomes 3.63. With neither entry
     * present the result is 0.
     */
    public float getProductAndCashBenefitDiscount() {
        PaybillData.CouponBenefitItem productBenefitItem = getProductBenefitItem();
        PaybillData.CouponBenefitItem cashBenefitItem = getCashBenefitItem();

        float pDiscount = 0;

        if (productBenefitItem != null) {
            pDiscount = productBenefitItem.discount;
        }

        if (cashBenefitItem != null) {
            pDiscount += cashBenefitItem.discount;
        }

        return new BigDecimal(pDiscount).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
    }

    /**
     * True when any entry passes isStatusUsed or isStatusUnused, which is when getCashBenefitItem
     * or getProductBenefitItem would return non-null; a null list gives false.
     */
    public boolean hasProductAndCashBenefit() {
        boolean result = false;
        if (couponBenefit != null) {
            PaybillData.CouponBenefitItem item = null;
            for (PaybillData.CouponBenefitItem itemSrc : couponBenefit) {
                if (CouponStatusUtils.isStatusUsed(itemSrc.couponType) || CouponStatusUtils.isStatusUnused(itemSrc.couponType)) {
                    item = itemSrc;
                    break;
                }
            }

            result = item != null;
        }

        return result;
    }

    /**
     * Returns the first couponBenefit entry whose couponType passes isStatusExpired, or null.
     */
    public PaybillData.CouponBenefitItem getExpressBenefitItem() {
        PaybillData.CouponBenefitItem result = null;
        if (couponBenefit != null) {

            for (PaybillData.CouponBenefitItem item : couponBenefit) {
                result = item;

                if (CouponStatusUtils.isStatusExpired(item.couponType)) {
                    break;
                }
                result = null;
            }
        }

        return result;
    }

    /**
     * These three getters map a null or empty string to "0.00"; getBargainPrice reads
     * totalBenefitPrice and getNeedPayPrice reads totalActualPrice.
     */
    public String getTotalProductPrice() {
        return TextUtils.isEmpty(totalProductPrice) ? "0.00" : totalProductPrice;
    }

    public String getBargainPrice() {
        return TextUtils.isEmpty(totalBenefitPrice) ? "0.00" : totalBenefitPrice;
    }

    public String getNeedPayPrice() {
        return TextUtils.isEmpty(totalActualPrice) ? "0.00" : totalActualPrice;
    }

    /**
     * A null or empty totalActualPrice gives 0; text that fails to parse is caught, its stack
     * trace printed, and 0 returned.
     */
    public float getFloatNeedPayPrice() {
        float fPrice = 0;

        if (!TextUtils.isEmpty(totalActualPrice)) {
            try {
                fPrice = Float.valueOf(totalActualPrice);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return fPrice;
    }

    /**
     * The base checkout data has no store name, so it returns ""; subclasses override this.
     */
    public String getStoreName() {
        return "";
    }

    public boolean hasInvoiceInfo() {
        return invoiceInfo != null;
    }

    // 促销条目数据对象
    public static class PromoItem {

        public String name;

        private String discount;

        /**
         * Returns "" instead of null when discount is missing or empty.
         */
        public String getDiscount() {
            return TextUtils.isEmpty(discount) ? "" : discount;
        }
    }

    /**
     * One coupon benefit group. Its couponType is what the CouponStatusUtils checks above test,
     * discount is summed by getProductAndCashBenefitDiscount, and the size of memberCouponIdList
     * is its used count.
     */
    public static class CouponBenefitItem implements Serializable {
        public int couponType;

        public float discount;

        public List<Long> memberCouponIdList;

        public int getUsedCount() {
            return memberCouponIdList == null ? 0 : memberCouponIdList.size();
        }
    }

    // 配送地址
    public static class DeliveryAddr {

        public long addressId;

        public String address;

        public String addressLabel;

        public String consigneeName;

        public String consigneeMobile;

        public float latitude;

        public float longitude;

        /**
         * An address counts as usable only with a non-zero addressId and a non-empty
         * consigneeMobile; PaybillOnlineData.hasAddrInfo relies on this.
         */
        public boolean hasValid() {
            return addressId != 0L && !TextUtils.isEmpty(consigneeMobile);
        }
    }

    /**
     * One line of the checkout; splitData sets expMsg on it and compares items through equals.
     */
    public static class CheckoutItem implements Serializable {

        public long itemId;

        public long productId;

        public String productName;

        public String salesAttributeValue;

        public String barginPrice;

        public String salePrice;

        public int count;

        public int saleStatus;

        public Integer promoType;

        // msg
        public Message expMsg;

        /**
         * Returns barginPrice, or "" when it is null or empty; salePrice plays no part.
         */
        public String getPrice() {
            return TextUtils.isEmpty(barginPrice) ? "" : barginPrice;
        }


        /**
         * Equality uses only itemId and productId, and hashCode folds the same two longs (XOR of
         * high and low halves, combined with 31), so equal items always hash alike.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            CheckoutItem that = (CheckoutItem) o;

            if (itemId != that.itemId) return false;
            return productId == that.productId;

        }

        @Override
        public int hashCode() {
            int result = (int) (itemId ^ (itemId >>> 32));
            result = 31 * result + (int) (productId ^ (productId >>> 32));
            return result;
        }
    }

    public static class CreditsInfo implements Serializable {

        public String creditsBalance;

        public String availableAmount;

        public String availableCredits;

        public boolean isChecked;

        public String getCreditsBalance() {
            return TextUtils.isEmpty(creditsBalance) ? "" : creditsBalance;
        }

        public String getAvailableAmount() {
            return TextUtils.isEmpty(availableAmount) ? "" : availableAmount;
        }

        public String getAvailableCredits() {
            return TextUtils.isEmpty(availableCredits) ? "" : availableCredits;
        }

        /**
         * A null or unparsable creditsBalance makes Float.valueOf throw; the exception is caught
         * and printed, and 0 is returned.
         */
        public float getFloatCreditsBalance() {
            float fPrice = 0f;

            try {
                fPrice = Float.valueOf(creditsBalance);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return fPrice;
        }

        /**
         * A missing, unparsable, zero or negative balance all read as no balance;
         * PaybillData.hasCreditsBalance builds on this.
         */
        public boolean hasCreditsBalance() {
            return getFloatCreditsBalance() > 0;
        }

        public boolean isChecked() {
            return isChecked;
        }
    }

    public static class InvoiceInfo {

        /**
         * invoice title
         */
        public String title;

        public int type;

        /**
         * Returns "" for a null or empty title.
         */
        public String getTitle() {
            return TextUtils.isEmpty(title) ? "" : title;
        }
    }
}
