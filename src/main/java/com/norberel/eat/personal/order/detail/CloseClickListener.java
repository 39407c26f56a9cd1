/*
 * Click handler for the close control of the cancel-reason picker. It keeps the popup so that it
 * can hide it on click.
 */
package com.norberel.eat.personal.order.detail;

import android.view.View;

final class CloseClickListener implements View.OnClickListener {
    final CancelReasonPopup popup;

    CloseClickListener(CancelReasonPopup cancelReasonPopup) {
        this.popup = cancelReasonPopup;
    }

    @Override
    public final void onClick(View view) {
        // Only hides the picker. No reason is submitted here.
        this.popup.hide();
    }
}
