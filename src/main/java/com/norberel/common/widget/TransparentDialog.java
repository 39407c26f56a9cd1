/*
 * Shows a non-cancelable dialog with a transparent style and layout, so touches reach it instead
 * of the screen below; only an explicit dismiss closes it.
 */
package com.norberel.common.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.MotionEvent;

import com.norberel.base.AppRes;
import com.norberel.common.log.Logger;

/**
 * transparent dialog, used to disable user to interact with screen.
 */
public final class TransparentDialog extends Dialog {

    public TransparentDialog(Context context) {
        super(context, AppRes.Style.dialog_transbg);
        setContentView(AppRes.Layout.layout_transparent);
        setCanceledOnTouchOutside(false);
        setCancelable(false);
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        Logger.info(getClass().getSimpleName(), " onTouchEvent " + event.getAction());
        return true;
    }
}
