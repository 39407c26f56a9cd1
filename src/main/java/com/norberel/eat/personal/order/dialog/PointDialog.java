/*
 * Shows the points layout as a dialog that the back key and outside touches cannot close. Only the
 * or_pt_cancel button dismisses it.
 */
package com.norberel.eat.personal.order.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.norberel.eat.R;

public final class PointDialog extends Dialog {

    private View cancelButton;

    public PointDialog(Context context) {
        super(context, R.style.dialog_commonbg);
        setContentView(R.layout.view_order_point_pop);

        cancelButton = findViewById(R.id.or_pt_cancel);
        // With cancelling disabled, the button listener below is the only way out offered here.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }
}
