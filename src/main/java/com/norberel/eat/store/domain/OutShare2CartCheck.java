/*
 * Result of checking a shared product before it is added to the cart. It holds the current price,
 * the shared price and a status code. PreSharePdctCheck lists the possible codes, 0 to 4.
 */
package com.norberel.eat.store.domain;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 分享品检测接口输出model
 */
public class OutShare2CartCheck implements Serializable {

    public interface PreSharePdctCheck {
        int SOLD = 0;
        int GT = 1;
        int LT = 2;
        int EQ = 3;
        int NORMAL = 4;
    }

    private double currentPrice;
    private double sharePrice;
    /**
     * The JSON key status fills checkStatus, so renaming the field does not change parsing.
     */
    @SerializedName("status")
    private int checkStatus;

    public double getCurrentPrice() {
        return currentPrice;
    }

    public void setCurrentPrice(double currentPrice) {
        this.currentPrice = currentPrice;
    }

    public double getSharePrice() {
        return sharePrice;
    }

    public void setSharePrice(double sharePrice) {
        this.sharePrice = sharePrice;
    }

    public int getCheckStatus() {
        return checkStatus;
    }

    public void setCheckStatus(int checkStatus) {
        this.checkStatus = checkStatus;
    }
}
