/*
 * Pre-draw listener that chooses the first highlighted reason when the cancel-reason wheel is
 * about to draw, after the list has been laid out. It sets the wheel's current item and the
 * adapter's selectedIndex to the same value, then refreshes the adapter, so the wheel and the
 * highlight start in agreement.
 */
package com.norberel.eat.personal.order.detail;

import android.view.ViewTreeObserver;

import java.util.List;

final class InitialReasonSelector implements ViewTreeObserver.OnPreDrawListener {
    final CancelReasonPopup popup;
    final List reasons;

    InitialReasonSelector(CancelReasonPopup cancelReasonPopup, List list) {
        this.popup = cancelReasonPopup;
        this.reasons = list;
    }

    @Override
    public final boolean onPreDraw() {
        // Removing itself makes this run only once, so later draws do not reset the selection.
        this.popup.wheelView.getViewTreeObserver().removeOnPreDrawListener(this);
        // Start at row 2 when there are five or more reasons. Otherwise use size/2 - 1, clamped at
        // 0. Four reasons give 1; one or zero reasons give 0.
        int ind = this.reasons.size() >= 5 ? 2 : ((this.reasons.size() / 2) - 1);

        // Only zero reasons reach this branch: 0/2 - 1 = -1. Two or three reasons already give 0.
        if (ind < 0) {
            ind = 0;
        }
        this.popup.wheelView.setCurrentItem(ind);
        this.popup.reasonAdapter.selectedIndex = ind;
        this.popup.reasonAdapter.refreshSelection();
        // Returning true lets this draw pass go ahead.
        return true;
    }
}
