/*
 * Shows a short toast from a string or a string resource id, and does nothing for a null context.
 */
package com.norberel.common.util;

import android.content.Context;
import android.widget.Toast;

public final class ToastUtils {
    public static void showToast(Context context, String message){
        if (context != null) {
            // The application context is passed instead of the caller's context, so the toast is
            // not given the caller's context.
            Toast.makeText(context.getApplicationContext(), message, Toast.LENGTH_SHORT).show();
        }
    }

    public static void showToast(Context context, int messageId) {
        if (context != null) {
            Toast.makeText(context.getApplicationContext(), messageId, Toast.LENGTH_SHORT).show();
        }
    }
}
