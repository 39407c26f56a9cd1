package com.sina.weibo.sdk.share;

import android.app.Activity;
import android.util.Log;

import com.sina.weibo.sdk.api.WeiboMultiMessage;

/**
 * Stand-in for the Weibo SDK's WbShareHandler (Weibo share, a service that no registry serves). The
 * stand-in has no Weibo client to hand a message to: a share after registerApp ends there, as a
 * share that the user cancelled.
 */
public class WbShareHandler {

    private boolean registered;

    public WbShareHandler(Activity activity) {
    }

    public boolean registerApp() {
        registered = true;
        return true;
    }

    public void shareMessage(WeiboMultiMessage message, boolean clientOnly) {
        if (!registered) {
            throw new RuntimeException("please call WbShareHandler.registerApp(),before use share function");
        }
        Log.i("WbShareHandler", "no Weibo client: share cancelled");
    }
}
