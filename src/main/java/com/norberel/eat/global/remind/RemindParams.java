/*
 * Plain data holder for one flash-sale reminder. It stores the store, product and activity ids,
 * the product name, three millisecond times and a reminder state. Being Serializable with getters
 * and setters, it can be passed around whole, and each field is read or written on its own.
 */
package com.norberel.eat.global.remind;

import java.io.Serializable;

/**
 * 秒杀开抢提醒，存在数据库中，也以 Gson 串传给提醒任务
 */
public class RemindParams implements Serializable {

    /**
     * These ids are not checked here. Zero is whatever a caller or the no-argument constructor
     * leaves.
     */
    private long storeId;
    private long productId;
    private String productName;
    private long activityId;
    /** 提醒时间，毫秒 */
    private long remindTime;
    /** 活动开始时间，毫秒 */
    private long startTime;
    /** 活动结束时间，毫秒 */
    private long endTime;
    /** 1：提醒已打开过 */
    private int remindState;

    /**
     * Leaves every number at zero and the name null, so values must come from setters or from
     * deserialization.
     */
    public RemindParams() {
    }

    /**
     * remindState is not a parameter, so a new reminder starts at 0, meaning not yet opened.
     */
    public RemindParams(long storeId, long productId, String productName, long activityId,
                        long remindTime, long startTime, long endTime) {
        this.storeId = storeId;
        this.productId = productId;
        this.productName = productName;
        this.activityId = activityId;
        this.remindTime = remindTime;
        this.startTime = startTime;
        this.endTime = endTime;
    }

    public long getStoreId() {
        return storeId;
    }

    public void setStoreId(long storeId) {
        this.storeId = storeId;
    }

    public long getProductId() {
        return productId;
    }

    public void setProductId(long productId) {
        this.productId = productId;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public long getActivityId() {
        return activityId;
    }

    public void setActivityId(long activityId) {
        this.activityId = activityId;
    }

    public long getRemindTime() {
        return remindTime;
    }

    public void setRemindTime(long remindTime) {
        this.remindTime = remindTime;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public int getRemindState() {
        return remindState;
    }

    public void setRemindState(int remindState) {
        this.remindState = remindState;
    }
}
