/*
 * Shows a title, content and two buttons from the dialog_operation_twobtn layout, and the back key
 * and outside touches cannot close it. The left button dismisses the dialog and then calls the
 * optional leftClickListener. The right button only runs whatever listener setRightClickListener
 * installed, so that listener must dismiss the dialog itself.
 */
package com.norberel.eat.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.norberel.eat.R;

public final class TwoButtonDialog extends Dialog {
    public TextView titleView;
    private TextView contentView;
    private TextView leftButton;
    private TextView rightButton;
    public View.OnClickListener leftClickListener;

    public TwoButtonDialog(Context context) {
        super(context, R.style.dialog_commonbg);
        setContentView(R.layout.dialog_operation_twobtn);

        this.setCancelable(false);
        this.setCanceledOnTouchOutside(false);
        this.titleView = this.findViewById(R.id.dialog_twobtn_title);
        this.contentView = this.findViewById(R.id.dialog_scart_text);
        this.leftButton = this.findViewById(R.id.dialog_leftbtn);
        this.rightButton = this.findViewById(R.id.dialog_rightbtn);

        this.leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // The dialog is dismissed before the caller's listener runs. The field is read at
                // click time, so it can be assigned after construction.
                TwoButtonDialog.this.dismiss();
                if (TwoButtonDialog.this.leftClickListener != null) {
                    TwoButtonDialog.this.leftClickListener.onClick(v);
                }
            }
        });
    }

    /**
     * Takes literal text, while setContentResource takes a string resource id.
     */
    public final void setContent(String text) {
        this.contentView.setText(text);
    }

    public final void setContentResource(int contentResId) {
        this.contentView.setText(contentResId);
    }

    public final void setLeftText(int leftTextResId) {
        this.leftButton.setText(leftTextResId);
    }

    public final void setRightText(int rightTextResId) {
        this.rightButton.setText(rightTextResId);
    }

    /**
     * Overrides Dialog.setTitle to write into the layout's title view.
     */
    @Override
    public final void setTitle(int titleResId) {
        this.titleView.setText(titleResId);
    }

    /**
     * Replaces any earlier listener. The right button does not dismiss the dialog on its own.
     */
    public final void setRightClickListener(View.OnClickListener listener) {
        this.rightButton.setOnClickListener(listener);
    }
}
