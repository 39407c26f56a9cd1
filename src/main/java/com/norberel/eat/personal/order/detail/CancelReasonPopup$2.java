package com.norberel.eat.personal.order.detail;

import com.norberel.common.log.Logger;
import com.norberel.eat.widget.wheel.OnWheelChangedListener;
import com.norberel.eat.widget.wheel.WheelView;

final class CancelReasonPopup$2 implements OnWheelChangedListener {
    final CancelReasonPopup this$0;

    CancelReasonPopup$2(CancelReasonPopup cancelReasonPopup) {
        this.this$0 = cancelReasonPopup;
    }

    @Override
    public final void onChanged(WheelView wheelView, int oldValue, int newValue) {
        Logger.info(this.this$0.getClass().getSimpleName(), new StringBuilder(" onChanged oldValue = ").append(oldValue).append(", newValue = ").append(newValue).append(", curr = ").append(this.this$0.wheelView.getCurrentItem()).toString());
        // Selection follows the wheel's current item rather than newValue. The refresh keeps the
        // highlighted row in step with it.
        this.this$0.reasonAdapter.selectedIndex = this.this$0.wheelView.getCurrentItem();
        this.this$0.reasonAdapter.refreshSelection();
    }
}
