/*
 * Tracking data for a reverse order. It overrides the OutOrderTrack getters so that id, status and
 * flow list come from the reverse fields, and the inherited getFormatId then formats reverseId.
 */
package com.norberel.eat.personal.domain;

import android.text.TextUtils;

import java.util.List;

public class OutReverseOrderTrack extends OutOrderTrack {
    public long reverseId;
    public String reverseStatus;

    public List<TrackItem> reverseFlowInfoList;

    @Override
    public long getId() {
        return reverseId;
    }

    @Override
    public String getStatus() {
        return TextUtils.isEmpty(reverseStatus) ? "" : reverseStatus;
    }

    @Override
    public List<OutOrderTrack.TrackItem> getFlowInfoList() {
        return reverseFlowInfoList;
    }
}
