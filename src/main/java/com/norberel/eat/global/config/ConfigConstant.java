/*
 * String keys for the configuration store: the top-level G_ values name groups, and the nested
 * classes hold the item keys looked up inside one group.
 */
package com.norberel.eat.global.config;

/**
 * 常量
 *
 */
public class ConfigConstant {

    /*
     * 模型的分组Key
     */
    public static final String G_COMMON      = "common";

    public static final String G_ORDERLIST   = "orderList";

    public static final String G_ORDERDETAIL = "orderDetail";


    /*
     * 各模型下的Key
     */
    /**
     * 跟模型名一致
     */
    public static class Common {

        public static final String K_CARTNUM  = "cartNum";

        public static final String K_PAYMENT  = "payment";

        public static final String K_INVITE   = "invite";

    }

    /**
     * 跟模型名一致
     */
    public static class OrderModule {

        public static final String K_INVOICE      = "invoice";

        public static final String K_REORDER      = "reOrder";

        public static final String K_CANCEL       = "cancel";

        /**
         * Same text as Common.K_PAYMENT, but items are searched only within their own group's
         * list, so equal keys in different groups do not clash.
         */
        public static final String K_PAYMENT      = "payment";

        public static final String K_REFUND       = "refund";

        public static final String K_EVALUATE      = "evaluate";

        public static final String K_CONFIRMRECEIPT      = "confirmReceipt";

        public static final String K_ONEMORENOTE  = "oneMoreNote";

    }
}
