/*
 * Builds a dialog from the dialog_buy_card layout and exposes its address text and buy button as
 * public fields, so that callers can fill in the text and attach click handling themselves.
 */
package com.norberel.eat.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.norberel.eat.R;

public final class BuyCardDialog extends Dialog {
    public TextView addressText;
    public TextView buyButton;

    public BuyCardDialog(Context context) {
        super(context, R.style.dialog_commonbg);
        setContentView(R.layout.dialog_buy_card);

        // The back key and outside touches cannot close this dialog, so the caller's buy button
        // handling has to dismiss it.
        this.setCancelable(false);
        this.setCanceledOnTouchOutside(false);

        this.addressText = this.findViewById(R.id.dialog_buycard_addr);
        this.buyButton = this.findViewById(R.id.dialog_buy_click);
    }
}
