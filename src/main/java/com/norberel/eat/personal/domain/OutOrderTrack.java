/*
 * Tracking data for an order: its id, status, delivery time and a list of timestamped flow steps.
 * OutReverseOrderTrack overrides getId, getStatus and getFlowInfoList, so code reading through
 * them works for both kinds of track.
 */
package com.norberel.eat.personal.domain;

import android.text.TextUtils;

import com.norberel.common.util.StringUtils;

import java.util.List;

public class OutOrderTrack {

    public long orderId;
    public String orderStatus;
    public String deliveryTime;

    public static class TrackItem {
        public int flowType;
        public String flowTime;
        public String flowInfo;
        public String flowData;
    }

    public List<TrackItem> orderFlowInfoList;

    public long getId() {
        return orderId;
    }

    /**
     * Goes through getId, so on a reverse track it formats reverseId instead of orderId.
     */
    public String getFormatId() {
        return StringUtils.insertSeparator(String.valueOf(getId()), " ");
    }

    /**
     * TextUtils.isEmpty covers both null and an empty string, so either gives an empty string.
     */
    public String getStatus() {
        return TextUtils.isEmpty(orderStatus) ? "" : orderStatus;
    }

    public String getDeliveryTime() {
        return deliveryTime;
    }

    public List<TrackItem> getFlowInfoList() {
        return orderFlowInfoList;
    }
}
