/*
 * Gson-mapped count of orders for one status type, together with that type's display name; the
 * count arrives under the JSON key number.
 */
package com.norberel.eat.personal.domain;

import com.google.gson.annotations.SerializedName;

public class OutOrderNum {

    @SerializedName("number")
    private int orderNum;

    private int statusType;

    private String typeName;

    public int getOrderNum() {
        return orderNum;
    }

    public void setOrderNum(int orderNum) {
        this.orderNum = orderNum;
    }

    public int getStatusType() {
        return statusType;
    }

    public void setStatusType(int statusType) {
        this.statusType = statusType;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }
}
