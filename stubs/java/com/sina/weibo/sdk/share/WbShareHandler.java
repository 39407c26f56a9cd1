/*
 * Holds state only; the SDK's handler also registers the app and sends shares.
 */
package com.sina.weibo.sdk.share;

import android.app.Activity;

import com.sina.weibo.sdk.WeiboAppManager;

/**
 * Stand-in for the Weibo SDK's WbShareHandler (Weibo share, a service that no registry serves): the
 * activity a share starts from, whether the app has been registered with the client, and whether
 * there is a Weibo client (on this host there is none, so a share goes to the web page).
 */
public class WbShareHandler {

    public Activity activity;
    public boolean registered;

    public WbShareHandler(Activity activity) {
        this.activity = activity;
    }

    public boolean isWbAppInstalled() {
        return WeiboAppManager.getInstance(activity).getWbAppInfo() != null;
    }
}
