package com.norberel.eat.personal.order.detail;

import android.view.View;

final class CancelReasonPopup$3 implements View.OnClickListener {
    final CancelReasonPopup this$0;

    CancelReasonPopup$3(CancelReasonPopup cancelReasonPopup) {
        this.this$0 = cancelReasonPopup;
    }

    @Override
    public final void onClick(View view) {
        // Only hides the picker. No reason is submitted here.
        this.this$0.hide();
    }
}
