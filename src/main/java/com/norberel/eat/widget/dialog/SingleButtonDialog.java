/*
 * Shows a message with one button from the dialog_singlebtn_operation layout. The back key and
 * outside touches cannot close it, and the button does nothing on its own, so the listener given
 * to setOnClickListener has to dismiss the dialog.
 */
package com.norberel.eat.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.norberel.eat.R;

public final class SingleButtonDialog extends Dialog {
    private TextView contentView;
    private TextView button;

    public SingleButtonDialog(Context context) {
        super(context, R.style.dialog_commonbg);
        setContentView(R.layout.dialog_singlebtn_operation);

        this.setCancelable(false);
        this.setCanceledOnTouchOutside(false);

        this.contentView = this.findViewById(R.id.dialog_tips_text);
        this.button = (TextView) this.findViewById(R.id.dialog_singlebtn);
    }

    /**
     * Takes a String, while setButtonText takes a string resource id.
     */
    public final void setContent(String text) {
        this.contentView.setText(text);
    }

    public final void setButtonText(int resId) {
        this.button.setText(resId);
    }

    /**
     * Replaces any earlier listener on the button.
     */
    public final void setOnClickListener(View.OnClickListener listener) {
        this.button.setOnClickListener(listener);
    }
}
