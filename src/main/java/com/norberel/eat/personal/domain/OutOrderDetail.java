package com.norberel.eat.personal.domain;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.norberel.common.util.StringUtils;

import java.util.List;

/**
 * Order detail response. Most fields are public and read directly; getters mainly swap null for
 * empty text for display.
 */
public class OutOrderDetail {

    //1：订单待支付
    //2：订单待接单
    //3：订单待配送
    //4：订单配送中
    //5：订单配送完成
    //6：订单取消
    //7：订单投诉
    //8：订单签收
    //11：订单超时关闭
    //12：订单分拣中
    //13：订单已分拣
    //14：订单待评价
    public int type;

    public String typeValue;// 待付款（支付方式）-根据TYPE生成

    public String statusValue;//	字符串	Y	支付状态

    public String expressChargeDeduct;//	字符串	Y	可抵运费
    public String deliveryValue;

    public String expressCharge;//	字符串	N	实付运费

    public String actualRefundAmount;//	字符串	N	退款金额

    public String payedAmount;//	字符串	Y	已付款项

    public String address;//	String	Y	地址字符
    public String consigneeName;//	String	Y	收货人
    public String consigneeMobile;//	String	Y	收货人手机
    public int freeDeliveryPrice;// 免运值

    public String prompt;//	String	Y	提示消息
    public String scheduledDeliveryTime;//	String	Y	送达时间
    public String strscheduledDeliveryDate;
    public String expectedToReach;
    public String strOrderCreateTime;// 创建时间  12:00
    public String logisticCompanyValue;//	String	Y	公司
    public InvoiceInfo invoiceInfo;//	invoice	Y	发票信息
    public List<PaymentInfo> paymentList;//	List	N	付款信息
    public String customServicePhone;//	字符串	Y	客服电话
    public String courierPhone;//	字符串	N	配送员电话
    public int deliveryTimeType;//	int	N	时间类型	1-立即送达、2-预定配送、3-门店自提
    public String orderCancelReason;//	String	N	超时关闭原因
    public long deliveryTime;// 支付时间
    /**
     * Flags default to false, so a flag missing from the response reads as false.
     */
    public boolean hasReverseOrder = false;//	是否是售后订单（fasle-不是 true-是）
    public boolean payment = false;
    public boolean cancel = false;
    public boolean confirmReceipt = false;// 确认收货-待评价状态的左侧按钮
    public boolean refund = false;
    public boolean evaluate = false;
    public boolean oneMoreNote = false;// 再来一单
    public boolean reOrder = false;// 继续购物-待付款时的左侧按钮

    //付款信息
    public static class PaymentInfo {
        //支付类型
        @SerializedName("paymentType")
        private String paymentTypeStr;

        //付款金额	金额：7.00	0.00
        private String paymentAmount;

        public void setPaymentTypeStr(String paymentTypeStr) {
            this.paymentTypeStr = paymentTypeStr;
        }

        public void setPaymentAmount(String paymentAmount) {
            this.paymentAmount = paymentAmount;
        }

        public String getPaymentTypeStr() {
            return paymentTypeStr;
        }

        public String getPaymentAmount() {
            return paymentAmount;
        }
    }

    /**
     * True for null or an empty list; check this before iterating orderItems.
     */
    public boolean isOrderItemsEmpty() {
        return orderItems == null || orderItems.size() == 0;
    }

    public static class OrderItem {
        public String orderCount;// 订单数量  “1”
        public Integer promoType;
        public String price;// 小于0.01时 1.00 大于0.01时取整百 ¥21.00
        public String productTitle;// 商品标题
        public long productId;
        public String productSaleAttribute;// 商品销售属性

        public String getOrderCount() {
            return orderCount;
        }

        /**
         * A null or empty price becomes an empty string, never null.
         */
        public String getPrice(){
            return TextUtils.isEmpty(price) ? "" : price;
        }
    }

    /**
     * May be null; guard with isOrderItemsEmpty or getOrderItemCount.
     */
    public List<OrderItem> orderItems;
    public String totalPrice;
    public String settlementPrice;
    public String needPay;// 待付款 还需要支付的费用
    public String productCount;//	productCount	Y	商品个数	2;

    /**
     * Null and empty both count as no promotions.
     */
    public boolean isPromosEmpty(){
        return enjoyPromos == null || enjoyPromos.isEmpty();
    }

    /**
     * 其他优惠
     */
    public List<PromoItem> enjoyPromos;
    public float promoDiscount;//	float	无	总的优惠金额
    public static class PromoItem {
        public String value;
        public String name;
    }

    /**
     * Null and empty both count as no coupons used.
     */
    public boolean isCouponsEmpty(){
        return usedCoupons == null || usedCoupons.isEmpty();
    }

    /**
     * 使用代金券
     */
    public List<CouponItem> usedCoupons;
    public static class CouponItem {
        public String value;
        public String name;
    }

    /**
     * 关闭原因分类字典列表
     */
    public List<CancelReason> cancelReasons;
    public static class CancelReason {
        public String value;
        public int type;
    }

    //creditsInfo	map	N	积分
//    rewardCredits	字符串	N	-	赠送的积分
//    creditsDeductPrice	字符串	N	-	使用积分的金额
//    creditsPriceBack	字符串	N	退款退回的积分	-
    public CreditsInfo creditsInfo;
    public static class CreditsInfo {
        //rewardCredits	字符串	N	-	赠送的积分
        public String rewardCredits;

        //creditsDeductPrice	字符串	N	-	使用积分的金额
        public String creditsDeductPrice;

        //creditsPriceBack	字符串	N	退款退回的积分	-
        public String creditsPriceBack;

        /**
         * False for null, empty, "0" and "0.00"; other zero spellings such as "0.0" count as a
         * deduction.
         */
        public boolean hasCreditsDeductPrice(){
            return !TextUtils.isEmpty(creditsDeductPrice)
                    && !"0".equals(creditsDeductPrice)
                    && !"0.00".equals(creditsDeductPrice);
        }

        public String getRewardCredits(){
            return TextUtils.isEmpty(rewardCredits) ? "" : rewardCredits;
        }
    }

    public int orderType;//0正常，1团单，2群单，3充值单，4任务单，5新人单，6超市单
    public long orderId;//普通订单长整型
    public String note;// 商品备注

    public boolean isSupplymentInvoice = false;//	补开
    public String balancePayed;//	钱包金额
    public String couponDiscount;// 代金券优惠金额

    public int expressChargeDeductType;// 可抵运费类型
    public float memberPointPayed;// 积分抵扣
    public float giftCardPayed;// 礼品卡金额

    /**
     * 1:个人
     * 2:公司
     */
    public static class InvoiceInfo {
        /**
         * String codes: compare with "1" and "2", unlike the int 0 and 1 in OutInvoiceFill.
         */
        public String type;//	invoice.type	String	Y	1表示个人 2表示公司
        public String title;//	invoice.title	String	Y	发票头
        public String taxCode;//	invoice.taxCode	String	Y	税号
        public String email;//	invoice.email	String	Y	邮箱
        public String status;//	invoice.status	String	Y	状态：是否开具发票
        public String contentType;//	invoice.contentType	String	Y	发票内容类型

        /**
         * Each getter here turns null or empty into an empty string, never null.
         */
        public String getType() {
            return TextUtils.isEmpty(type) ? "" : type;
        }

        public String getTitle() {
            return TextUtils.isEmpty(title) ? "" : title;
        }

        public String getTaxCode() {
            return TextUtils.isEmpty(taxCode) ? "" : taxCode;
        }

        public String getStatus() {
            return TextUtils.isEmpty(status) ? "" : status;
        }

        public String getEmail() {
            return TextUtils.isEmpty(email) ? "" : email;
        }

        public String getContentType() {
            return TextUtils.isEmpty(contentType) ? "" : contentType;
        }
    }

    /**
     * 地址备注标签
     */
    public String addressLabel;

    /**
     * 门店名称
     */
    public String storeName;

    /**
     * Returns raw totalPrice, possibly null; getTotalPrice returns settlementPrice instead.
     */
    public String getProductTotalPrice() {
        return totalPrice;
    }

    /**
     * Reads settlementPrice, not totalPrice; null or empty becomes an empty string.
     */
    public String getTotalPrice() {
        return TextUtils.isEmpty(settlementPrice) ? "" : settlementPrice;
    }

    public String getNeedPay() {
        return TextUtils.isEmpty(needPay) ? "" : needPay;
    }

    /**
     * Counts order lines, not units, since productCount is separate. Returns 0 when orderItems is
     * null.
     */
    public int getOrderItemCount() {
        return orderItems != null ? orderItems.size() : 0;
    }

    public String getProductCount() {
        return productCount == null ? "" : productCount;
    }

    public String getExpressCharge() {
        return TextUtils.isEmpty(expressCharge) ? "" : expressCharge;
    }

    /**
     * Only null is replaced; other values pass through as sent.
     */
    public String getPayedAmount() {
        return payedAmount == null ? "" : payedAmount;
    }

    public String getActualRefundAmount(){
        return actualRefundAmount == null ? "" : actualRefundAmount;
    }

    public String getNote(){
        return TextUtils.isEmpty(note) ? "" : note;
    }

    /**
     * Hands the decimal orderId digits to StringUtils.insertSeparator with a space; the grouping
     * rule lives there.
     */
    public String getFormatOrderId() {
        return StringUtils.insertSeparator(String.valueOf(orderId), " ");
    }

    /**
     * May return null; check hasPaymentList first.
     */
    public List<PaymentInfo> getPaymentList() {
        return paymentList;
    }

    /**
     * True only for a non-null, non-empty list.
     */
    public boolean hasPaymentList() {
        return paymentList != null && !paymentList.isEmpty();
    }

    /**
     * Returned raw and possibly null, unlike most price getters here.
     */
    public String getExpressChargeDeduct() {
        return expressChargeDeduct;
    }
}
