package com.norberel.eat.personal.order.detail;

import android.view.ViewTreeObserver;

import java.util.List;

final class CancelReasonPopup$1 implements ViewTreeObserver.OnPreDrawListener {
    final CancelReasonPopup this$0;
    final List val$mReasons;

    CancelReasonPopup$1(CancelReasonPopup cancelReasonPopup, List list) {
        this.this$0 = cancelReasonPopup;
        this.val$mReasons = list;
    }

    @Override
    public final boolean onPreDraw() {
        // Removing itself makes this run only once, so later draws do not reset the selection.
        this.this$0.wheelView.getViewTreeObserver().removeOnPreDrawListener(this);
        // Start at row 2 when there are five or more reasons. Otherwise use size/2 - 1, clamped at
        // 0. Four reasons give 1; one or zero reasons give 0.
        int ind = this.val$mReasons.size() >= 5 ? 2 : ((this.val$mReasons.size() / 2) - 1);

        if (ind < 0) {
            ind = 0;
        }
        this.this$0.wheelView.setCurrentItem(ind);
        this.this$0.reasonAdapter.selectedIndex = ind;
        this.this$0.reasonAdapter.refreshSelection();
        return true;
    }
}
