/*
 * Wheel listener for the cancel-reason popup. It logs every change and keeps the reason adapter's
 * selected row equal to the wheel's current item, so moving the wheel moves the highlight.
 */
package com.norberel.eat.personal.order.detail;

import com.norberel.common.log.Logger;
import com.norberel.eat.widget.wheel.OnWheelChangedListener;
import com.norberel.eat.widget.wheel.WheelView;

final class ReasonWheelListener implements OnWheelChangedListener {
    final CancelReasonPopup popup;

    ReasonWheelListener(CancelReasonPopup cancelReasonPopup) {
        this.popup = cancelReasonPopup;
    }

    @Override
    public final void onChanged(WheelView wheelView, int oldValue, int newValue) {
        // The log line prints oldValue, newValue and getCurrentItem together, which shows whenever
        // newValue differs from the item that is actually current.
        Logger.info(this.popup.getClass().getSimpleName(), new StringBuilder(" onChanged oldValue = ").append(oldValue).append(", newValue = ").append(newValue).append(", curr = ").append(this.popup.wheelView.getCurrentItem()).toString());
        // Selection follows the wheel's current item rather than newValue. The refresh keeps the
        // highlighted row in step with it.
        this.popup.reasonAdapter.selectedIndex = this.popup.wheelView.getCurrentItem();
        this.popup.reasonAdapter.refreshSelection();
    }
}
