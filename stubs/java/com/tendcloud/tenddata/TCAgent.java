package com.tendcloud.tenddata;

import android.content.Context;

import java.util.Map;

/**
 * Stand-in for TalkingData's analytics SDK (TCAgent), which no registry serves.
 * Analytics is an outside service: this stand-in takes the calls and records nothing.
 */
public final class TCAgent {

    public static void init(Context context, String appId, String channel) {
    }

    public static void onPageStart(Context context, String pageName) {
    }

    public static void onPageEnd(Context context, String pageName) {
    }

    public static void onEvent(Context context, String eventId) {
    }

    public static void onEvent(Context context, String eventId, String label) {
    }

    public static void onEvent(Context context, String eventId, String label, Map<String, Object> parameters) {
    }
}
