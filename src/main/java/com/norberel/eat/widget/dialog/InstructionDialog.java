/*
 * Shows a title and body text in the dialog_instruction layout. Because the back key and outside
 * touches cannot close it, its close icon, which dismisses it, is the built-in way to close it.
 */
package com.norberel.eat.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norberel.eat.R;

public final class InstructionDialog extends Dialog {
    private ImageView closeButton;
    private TextView titleView;
    public TextView contentView;

    public InstructionDialog(Context context) {
        super(context, R.style.dialog_commonbg);
        setContentView(R.layout.dialog_instruction);
        this.titleView = this.findViewById(R.id.instruction_title);
        this.contentView = this.findViewById(R.id.instruction_content);
        this.closeButton = this.findViewById(R.id.instruction_close);
        this.setCancelable(false);
        this.setCanceledOnTouchOutside(false);
        this.closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                InstructionDialog.this.dismiss();
            }
        });
    }

    /**
     * Overrides Dialog.setTitle to write into the layout's own title view instead of the window
     * title.
     */
    @Override
    public final void setTitle(int titleResId) {
        this.titleView.setText(titleResId);
    }

    public final void setContent(int contentResId) {
        this.contentView.setText(contentResId);
    }

    /**
     * Only delegates to Dialog.show.
     */
    @Override
    public final void show() {
        super.show();
    }
}
