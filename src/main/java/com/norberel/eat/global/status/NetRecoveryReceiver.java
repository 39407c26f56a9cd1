/*
 * A broadcast receiver that EmptyView registers for connectivity changes. Once the network is
 * available, it hides the empty view, removes itself from the view's receiver list, unregisters
 * itself and then runs the action listener. Broadcasts that arrive while still offline are ignored
 * and leave it registered.
 */
package com.norberel.eat.global.status;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.norberel.common.util.NetworkUtils;

/**
 * 网络恢复的监听
 * 
 *
 */
final class NetRecoveryReceiver extends BroadcastReceiver {

    final EmptyView emptyView;

    final EmptyView.ActionListener listener;


    NetRecoveryReceiver(EmptyView view, EmptyView.ActionListener listener) {
        super();
        emptyView = view;
        this.listener = listener;
    }

    @Override
    public final void onReceive (Context context, Intent intent) {
        // Availability is checked through the view's stored Context, not the Context passed with
        // the broadcast.
        if (NetworkUtils.isNetworkAvailable(emptyView.mContext)) {
            emptyView.hide();
            // Leaving the list here keeps unregisterReceivers from unregistering this receiver a
            // second time.
            emptyView.receivers.remove(this);
            emptyView.mContext.unregisterReceiver(this);
            // A null listener just skips the retry while the view still hides.
            if (listener != null)
                listener.onAction();

        }
    }
}
