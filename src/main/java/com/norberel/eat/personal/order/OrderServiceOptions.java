/*
 * Controls a bottom option panel with two phone buttons and a cancel button. showOptions hides
 * each phone button whose number is empty and then reveals the panel. Any click on the three
 * buttons hides the panel first. A phone button then opens a confirm dialog that places the call,
 * and the click is finally passed on to listener when one is set. Set firstPhone and secondPhone
 * before calling showOptions, because visibility is decided only at that moment.
 */
package com.norberel.eat.personal.order;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.norberel.eat.R;
import com.norberel.eat.widget.dialog.TwoButtonDialog;

public final class OrderServiceOptions implements View.OnClickListener {

    private TextView firstButton;
    private TextView secondButton;
    private TextView cancelButton;
    private View layout;
    private View.OnClickListener listener;

    /**
     * 第一电话
     */
    public String firstPhone;
    /**
     * 第二电话
     */
    public String secondPhone;

    Context mContext;

    /**
     * The given view must contain order_service_optionlayout with the three button ids. Otherwise
     * a lookup returns null and a setOnClickListener call throws.
     */
    public OrderServiceOptions(View view) {
        mContext = view.getContext();
        layout = view.findViewById(R.id.order_service_optionlayout);
        firstButton = layout.findViewById(R.id.bottom_option_btn1);
        secondButton = layout.findViewById(R.id.bottom_option_btn2);
        cancelButton = layout.findViewById(R.id.bottom_option_cancel);

        firstButton.setOnClickListener(this);
        secondButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    @Override
    public final void onClick(View v) {
        // The panel is hidden before the switch, so the cancel button and both phone buttons all
        // close it.
        layout.setVisibility(View.GONE);
        switch (v.getId()) {
            case R.id.bottom_option_cancel:
                break;

            case R.id.bottom_option_btn1:
                callPhone(firstPhone);
                break;

            case R.id.bottom_option_btn2:
                callPhone(secondPhone);
                break;
        }

        // The extra listener runs after the panel is hidden and any dialog is shown, for every
        // click this class handles.
        if (null != listener) {
            listener.onClick(v);
        }
    }

    /**
     * A null or empty number does nothing. Otherwise the user confirms in a dialog before anything
     * is dialled.
     */
    private void callPhone(String phone) {
        if (!TextUtils.isEmpty(phone)) {

            final TwoButtonDialog dialog = new TwoButtonDialog(mContext);
            dialog.setContent(phone);
            dialog.titleView.setVisibility(View.GONE);
            dialog.setLeftText(R.string.cancel);
            dialog.setRightText(R.string.call);
            // The number is held in a final local so the anonymous right-button listener can
            // capture it.
            final String number = phone;
            dialog.setRightClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    // ACTION_CALL dials at once instead of opening the dialer, which on Android
                    // needs the CALL_PHONE permission.
                    Intent phoneIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number));
                    mContext.startActivity(phoneIntent);
                }
            });
            dialog.show();
        }
    }

    /**
     * 展示供选择的电话信息
     */
    public final void showOptions() {
        // For example, firstPhone "" and secondPhone set shows only the second button alongside
        // cancel.
        if (TextUtils.isEmpty(firstPhone)) {
            firstButton.setVisibility(View.GONE);
        } else {
            firstButton.setVisibility(View.VISIBLE);
        }

        if (TextUtils.isEmpty(secondPhone)) {
            secondButton.setVisibility(View.GONE);
        } else {
            secondButton.setVisibility(View.VISIBLE);
        }

        layout.setVisibility(View.VISIBLE);
    }
}
