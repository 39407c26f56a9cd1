/*
 * Shows the refund list layout as a dialog that the back key and outside touches cannot close.
 * confirmButton is public and gets no listener here, so a caller attaches one to dismiss the
 * dialog.
 */
package com.norberel.eat.personal.order.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.norberel.eat.R;

public final class RefundListDialog extends Dialog {

    public View confirmButton;

    public RefundListDialog(Context context) {
        super(context, R.style.dialog_commonbg);
        setContentView(R.layout.dialog_order_refundlist);
        confirmButton = findViewById(R.id.dialog_order_refundlist_iknow);

        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }
}
