/*
 * Gson-mapped model for an order list response, holding two lists: EnableReverseInfo entries read
 * from the JSON key orderList and OrderInfo entries read from the key orders, plus pagination
 * parameters. Each entry type builds one display line from its status timestamp and text through
 * DateUtils.formatDate. EnableReverseInfo also maps its numeric status to text through
 * ReverseStatusText. OrderProduct gives the id and image of each product inside an OrderInfo.
 * Either list stays null when its key is absent from the parsed JSON.
 */
package com.norberel.eat.personal.domain;

import com.google.gson.annotations.SerializedName;
import com.norberel.common.util.DateUtils;
import com.norberel.eat.personal.reverse.ReverseStatusText;
import com.norberel.eat.store.domain.MultiPage;

import java.io.Serializable;
import java.util.List;

public class OutOrderList implements Serializable{

    /**
     * The JSON key orderList fills reverseList, not orderList; the field named orderList further
     * down is read from the key orders.
     */
    @SerializedName("orderList")
    private List<EnableReverseInfo> reverseList;

    public List<EnableReverseInfo> getReverseList() {
        return reverseList;
    }

    public void setReverseList(List<EnableReverseInfo> list) {
        this.reverseList = list;
    }

    /**
     * One order as offered for a return or refund, with its product ids and whether a reverse
     * order already exists for it.
     */
    public static class EnableReverseInfo {

        private long orderId;
        private String orderDesc;
        private int orderType;
        private int orderStatus;
        private long orderStatusTime;
        private int productCount;
        /**
         * Filled from the JSON key productIdList and holds product ids only; productCount is read
         * as its own field and is not derived from this array's length.
         */
        @SerializedName("productIdList")
        private long[] productList;
        private double totalPrice;
        private boolean hasReverseOrder;


        public int getOrderType() {
            return orderType;
        }

        /**
         * Passes orderStatusTime and the pattern MM-dd HH:mm to DateUtils.formatDate, then appends
         * a space and orderDesc; string concatenation turns a null orderDesc into the text null.
         */
        public String getStatusDesc(){
            /*eg: 05-18 20:10 商家已接单*/
            return DateUtils.formatDate(orderStatusTime,"MM-dd HH:mm" ) +
                    " " + orderDesc;
        }

        /**
         * The status text is not stored here; each call looks the numeric orderStatus up in
         * ReverseStatusText.
         */
        public String getStatusValue(){
            return ReverseStatusText.getStatusText(orderStatus);
        }

        public boolean isHasReverseOrder() {
            return hasReverseOrder;
        }

        public void setHasReverseOrder(boolean hasReverseOrder) {
            this.hasReverseOrder = hasReverseOrder;
        }

        public String getOrderDesc() {
            return orderDesc;
        }

        public void setOrderDesc(String orderDesc) {
            this.orderDesc = orderDesc;
        }

        public long getOrderId() {
            return orderId;
        }

        public void setOrderId(long orderId) {
            this.orderId = orderId;
        }

        public int getOrderStatus() {
            return orderStatus;
        }

        public void setOrderStatus(int orderStatus) {
            this.orderStatus = orderStatus;
        }

        public long getOrderStatusTime() {
            return orderStatusTime;
        }

        public void setOrderStatusTime(long orderStatusTime) {
            this.orderStatusTime = orderStatusTime;
        }

        public int getProductCount() {
            return productCount;
        }

        public void setProductCount(int productCount) {
            this.productCount = productCount;
        }

        public long[] getProductList() {
            return productList;
        }

        public void setProductList(long[] productList) {
            this.productList = productList;
        }

        public double getTotalPrice() {
            return totalPrice;
        }
    }

    @SerializedName("orders")
    private List<OrderInfo> orderList;

    /**
     * Paging parameters for the list, held as received with no checks in this class.
     */
    private MultiPage.MultiPageParams basePagination;

    public MultiPage.MultiPageParams getBasePagination() {
        return basePagination;
    }

    public void setBasePagination(MultiPage.MultiPageParams basePagination) {
        this.basePagination = basePagination;
    }

    public List<OrderInfo> getOrderList() {
        return orderList;
    }

    public void setOrderList(List<OrderInfo> orderList) {
        this.orderList = orderList;
    }

    /**
     * One order in the normal order list, with amounts, the status shown to the user and flags for
     * which actions the order allows.
     */
    public static class OrderInfo {
        private long orderId;
        private int orderType;
        private int productCount;
        private double totalPrice;
        /**
         * payedAmount and needPay are parsed as given; no getter here derives either one from
         * totalPrice or from the other.
         */
        private double payedAmount;
        private double needPay;
        private String prompt;  // 06-19 16:44 骑手已接单

        /**
         * The JSON key type fills statusType; unlike EnableReverseInfo, the status text arrives
         * ready-made in statusValue instead of being looked up.
         */
        @SerializedName("type")
        private int statusType;

        private String statusValue;
        private List<OrderProduct> products;
        /**
         * Action flags are taken as sent in the response; nothing in this class derives them from
         * the status.
         */
        private boolean cancel;
        private boolean confirmReceipt;
        private boolean evaluate;
        private boolean oneMoreNote;
        private boolean reOrder; //再来一单
        private boolean refund; //申请退款
        private boolean payment; //付款
        private boolean isSupplymentInvoice;

        private long orderStatusTime;

        public int getOrderType() {
            return orderType;
        }

        /**
         * Same format as EnableReverseInfo.getStatusDesc, but the text part comes from prompt; a
         * null prompt prints as null.
         */
        public String getStatusDesc(){
            /*eg: 05-18 20:10 商家已接单*/
            return DateUtils.formatDate(orderStatusTime,"MM-dd HH:mm" ) +
                    " " + prompt;
        }

        public long getOrderId() {
            return orderId;
        }

        public void setOrderId(long orderId) {
            this.orderId = orderId;
        }

        public int getProductCount() {
            return productCount;
        }

        public void setProductCount(int productCount) {
            this.productCount = productCount;
        }


        /**
         * Concatenation uses Double.toString, so 12.5 gives 12.5 and 12 gives 12.0, with no
         * rounding or currency formatting.
         */
        public String getTotalPriceStr() {
            return totalPrice + "";
        }

        public double getTotalPrice() {
            return totalPrice;
        }

        public double getNeedPay() {
            return needPay;
        }

        public double getPayedAmount() {
            return payedAmount;
        }

        public String getPrompt() {
            return prompt;
        }

        public void setPrompt(String prompt) {
            this.prompt = prompt;
        }

        public int getStatusType() {
            return statusType;
        }


        public void setStatusType(int statusType) {
            this.statusType = statusType;
        }

        public String getStatusValue() {
            return statusValue;
        }

        public void setStatusValue(String statusValue) {
            this.statusValue = statusValue;
        }

        public List<OrderProduct> getProducts() {
            return products;
        }

        public void setProducts(List<OrderProduct> products) {
            this.products = products;
        }

        public boolean isCancel() {
            return cancel;
        }

        public void setCancel(boolean cancel) {
            this.cancel = cancel;
        }

        public boolean isConfirmReceipt() {
            return confirmReceipt;
        }

        public void setConfirmReceipt(boolean confirmReceipt) {
            this.confirmReceipt = confirmReceipt;
        }

        public boolean isEvaluate() {
            return evaluate;
        }

        public void setEvaluate(boolean evaluate) {
            this.evaluate = evaluate;
        }


        public boolean isOneMoreNote() {
            return oneMoreNote;
        }

        public void setOneMoreNote(boolean oneMoreNote) {
            this.oneMoreNote = oneMoreNote;
        }

        public boolean isReOrder() {
            return reOrder;
        }

        public void setReOrder(boolean reOrder) {
            this.reOrder = reOrder;
        }

        public boolean isRefund() {
            return refund;
        }

        public void setRefund(boolean refund) {
            this.refund = refund;
        }

        public boolean isPayment() {
            return payment;
        }

        public void setPayment(boolean payment) {
            this.payment = payment;
        }

        /**
         * isSupplymentInvoice has no setter here, so its value comes from Gson parsing.
         */
        public boolean isSupplymentInvoice() {
            return isSupplymentInvoice;
        }
    }

    /**
     * The fields are package-private, and Gson fills them directly by name.
     */
    public static class OrderProduct {
        //商品ID, 商品图片
        long productId;
        String productImg;

        public long getProductId() {
            return productId;
        }

        public void setProductId(long productId) {
            this.productId = productId;
        }

        public String getProductImg() {
            return productImg;
        }

        public void setProductImg(String productImg) {
            this.productImg = productImg;
        }
    }
}
