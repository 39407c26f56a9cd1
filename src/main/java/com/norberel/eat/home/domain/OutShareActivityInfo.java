/*
 * Carries one share activity id, which reads as 0 when absent.
 */
package com.norberel.eat.home.domain;

/**
 * 分享活动信息（getShareActivityId 的返回）
 */
public class OutShareActivityInfo {

    private long activityId;

    public long getActivityId() {
        return activityId;
    }
}
