package com.sina.weibo.sdk.net;

import android.content.Context;

/**
 * Stand-in for the Weibo SDK: reports the app's activation to Weibo's server before a share. There is
 * no Weibo server here, so it reports nothing.
 */
public class WbAppActivator {

    public static WbAppActivator getInstance(Context context, String appKey) {
        // A new object on each call, where the SDK keeps one instance.
        return new WbAppActivator();
    }

    public void activateApp() {
    }
}
