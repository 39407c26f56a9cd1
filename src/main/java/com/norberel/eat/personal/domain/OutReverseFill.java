/*
 * Holds what the server returns for the return-or-exchange form: the order and store it concerns,
 * the consignee and pickup details, the items that can be sent back, and the choices the form
 * offers. Each service in reverseServiceList carries its own reasonList, so the reasons to show
 * depend on which service is picked. Refund modes come separately in refundTypeList. The class has
 * only getters, with no setters or constructor arguments, so nothing here writes the fields.
 */
package com.norberel.eat.personal.domain;

import java.util.List;

/**
 * 退换货填写页面的数据
 */
public class OutReverseFill {

    private long reverseId;
    private long orderId;
    private long storeId;
    private String storeName;
    private String storeAddress;
    private String storeTelephone;
    private String openTime;
    private long addressBookId;
    private String consigneeName;
    private String consigneeMobile;
    private String address;
    private String takeGoodsTime;
    private String takeGoodsHomeDesc;
    /**
     * The three lists have no initializer, so they stay null until the object is filled.
     */
    private List<ReverseOrderItem> reserveOrderItemList;
    private List<ReverseServiceModel> reverseServiceList;
    private List<RefundTypeModel> refundTypeList;

    public long getReverseId() {
        return reverseId;
    }

    public long getOrderId() {
        return orderId;
    }

    public long getStoreId() {
        return storeId;
    }

    public String getStoreName() {
        return storeName;
    }

    public String getStoreAddress() {
        return storeAddress;
    }

    public String getStoreTelephone() {
        return storeTelephone;
    }

    public String getOpenTime() {
        return openTime;
    }

    public long getAddressBookId() {
        return addressBookId;
    }

    public String getConsigneeName() {
        return consigneeName;
    }

    public String getConsigneeMobile() {
        return consigneeMobile;
    }

    public String getAddress() {
        return address;
    }

    public String getTakeGoodsTime() {
        return takeGoodsTime;
    }

    public String getTakeGoodsHomeDesc() {
        return takeGoodsHomeDesc;
    }

    /**
     * The getter name keeps the field's spelling, reserveOrderItemList.
     */
    public List<ReverseOrderItem> getReserveOrderItemList() {
        return reserveOrderItemList;
    }

    public List<ReverseServiceModel> getReverseServiceList() {
        return reverseServiceList;
    }

    public List<RefundTypeModel> getRefundTypeList() {
        return refundTypeList;
    }

    /**
     * 服务类型（见 ReverseType）和它可选的原因
     */
    public static class ReverseServiceModel {
        private int type;
        private String desc;
        /**
         * Reasons offered only while this service type is selected.
         */
        private List<ReverseTypeModel> reasonList;

        public int getType() {
            return type;
        }

        public String getDesc() {
            return desc;
        }

        public List<ReverseTypeModel> getReasonList() {
            return reasonList;
        }
    }

    /**
     * 退换货原因（见 ReasonType）
     */
    public static class ReverseTypeModel {
        /**
         * This type is an int, while ReasonType.type is a String, so matching the two needs a
         * conversion such as String.valueOf.
         */
        private int type;
        private String desc;

        public int getType() {
            return type;
        }

        public String getDesc() {
            return desc;
        }
    }

    /**
     * 退款方式
     */
    public static class RefundTypeModel {
        /**
         * mode holds the refund mode's code, and desc holds the text shown for it.
         */
        private int mode;
        private String desc;

        public int getMode() {
            return mode;
        }

        public String getDesc() {
            return desc;
        }
    }
}
