/*
 * Shows a title, content and two buttons from the dialog_quit_checkout_tips layout. The left
 * button always dismisses the dialog first, then calls the optional leftClickListener. The right
 * button is exposed as a public field, so the caller can attach its own listener.
 */
package com.norberel.eat.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.norberel.eat.R;

public final class QuitCheckoutDialog extends Dialog {
    private TextView titleView;
    public TextView contentView;
    public TextView leftButton;
    public TextView rightButton;
    public View.OnClickListener leftClickListener;

    public QuitCheckoutDialog(Context context) {
        super(context, R.style.dialog_commonbg);
        setContentView(R.layout.dialog_quit_checkout_tips);

        this.setCancelable(false);
        this.setCanceledOnTouchOutside(false);
        titleView = this.findViewById(R.id.dialog_tips_title);
        contentView = this.findViewById(R.id.dialog_tips_content);
        leftButton = this.findViewById(R.id.dialog_leftbtn);
        rightButton = this.findViewById(R.id.dialog_rightbtn);

        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                QuitCheckoutDialog.this.dismiss();
                if (leftClickListener != null) {
                    leftClickListener.onClick(v);
                }
            }
        });
    }

    /**
     * Overrides Dialog.setTitle to write into the layout's title view.
     */
    @Override
    public final void setTitle(int title) {
        titleView.setText(title);
    }
}
