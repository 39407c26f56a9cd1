/*
 * Modal two-option picker. Tapping either option row checks its box, unchecks the other and keeps
 * selectedIndex in step. The right button dismisses the dialog and passes that index to
 * selectListener, while the left button only dismisses, so no selection is reported. Option 0 is
 * preselected by the constructor.
 */
package com.norberel.eat.store.shopcart;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.norberel.eat.R;

public final class ShareDialog extends Dialog implements View.OnClickListener {
    /**
     * Starts at 0 and only ever holds 0 or 1, since selectOption is called only with those values.
     */
    private int selectedIndex = 0;

    /**
     * Public and may stay null, in which case the right button just dismisses.
     */
    public OnShareSelectListener selectListener;

    private TextView tipsText;
    private TextView leftButton;
    private TextView rightButton;

    private View option0Layout;
    private View option1Layout;

    private CheckBox option0Check;
    private CheckBox option1Check;

    /**
     * Public so callers can set the option labels.
     */
    public TextView option0Text;
    public TextView option1Text;

    public ShareDialog(Context context) {
        super(context, R.style.dialog_commonbg);
        setContentView(R.layout.dialog_cart_share);
        this.setCancelable(false);
        this.setCanceledOnTouchOutside(false);

        tipsText = findViewById(R.id.dialog_share_tips);
        leftButton = findViewById(R.id.dialog_leftbtn);
        rightButton = findViewById(R.id.dialog_rightbtn);
        option0Layout = findViewById(R.id.dialog_select_ll_0);
        option1Layout = findViewById(R.id.dialog_select_ll_1);
        option0Check = findViewById(R.id.dialog_select_cb_0);
        option1Check = findViewById(R.id.dialog_select_cb_1);
        option0Text = findViewById(R.id.dialog_select_tv_0);
        option1Text = findViewById(R.id.dialog_select_tv_1);

        option0Layout.setOnClickListener(this);
        option1Layout.setOnClickListener(this);
        
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                dismiss();
            }
        });
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                dismiss();
                if (selectListener != null) {
                    selectListener.onSelect(selectedIndex);
                }
            }
        });

        // Applies the initial index so the check boxes match selectedIndex before the dialog is
        // shown.
        selectOption(selectedIndex);
    }

    @Override
    public final void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_select_ll_0:
                selectOption(0);
                break;
            case R.id.dialog_select_ll_1:
                selectOption(1);
                break;
            default:
                break;
        }
    }

    private void selectOption(int opt) {
        // Clears both boxes first so exactly one ends checked, and any value other than 0 selects
        // option 1.
        option0Check.setChecked(false);
        option1Check.setChecked(false);
        if (opt == 0) {
            option0Check.setChecked(true);
        } else {
            option1Check.setChecked(true);
        }
        selectedIndex = opt;
    }

    /**
     * index is 0 for the first option row and 1 for the second.
     */
    public interface OnShareSelectListener {
        void onSelect(int index);
    }
}
