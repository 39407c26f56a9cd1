/*
 * A Handler that reaches its Context only through a WeakReference, so queued messages do not keep
 * that Context alive. getContext returns null once the Context has been collected. handleMessage
 * does nothing beyond returning early in that case.
 */
package com.norberel.eat.global.status;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * 页面handle
 */

public class ContextHandler extends Handler {
    private WeakReference<Context> contextRef;

    public ContextHandler (Context context) {
        contextRef = new WeakReference<Context>(context);
    }

    protected final Context getContext(){
        return contextRef == null ? null : contextRef.get();
    }

    @Override
    public void handleMessage (Message msg) {
        Context context = getContext();
        if(context == null)
            return;
    }
}
