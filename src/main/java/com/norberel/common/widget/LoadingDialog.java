/*
 * Builds a modal dialog with the transparent-background style and the loading layout; neither the
 * back key nor outside touches close it, so code must call dismiss.
 */
package com.norberel.common.widget;

import android.app.Dialog;
import android.content.Context;

import com.norberel.base.AppRes;

/**
 * loading dialog, used to show loading indicator.
 */
public final class LoadingDialog extends Dialog {

    public LoadingDialog(Context context) {
        super(context, AppRes.Style.dialog_transbg);
        setContentView(AppRes.Layout.loading_new_layout);
        setCanceledOnTouchOutside(false);
        setCancelable(false);
    }
}
