package com.sina.weibo.sdk;

import android.content.Context;

import com.sina.weibo.sdk.auth.WbAppInfo;

/**
 * Stand-in for the Weibo SDK: finds the Weibo client on the device. This host has none.
 */
public class WeiboAppManager {

    private static WeiboAppManager instance;

    public static synchronized WeiboAppManager getInstance(Context context) {
        if (instance == null) {
            instance = new WeiboAppManager();
        }
        return instance;
    }

    /** The Weibo client's details, or null when there is no Weibo client. */
    public WbAppInfo getWbAppInfo() {
        // Never queries the device, unlike the SDK's installed-client lookup.
        return null;
    }
}
