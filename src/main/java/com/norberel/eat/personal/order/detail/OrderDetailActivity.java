/*
 * Hosts OrderDetailFragment and records whether any OrderStatusChangedEvent arrived while it was
 * open. On leaving, it returns that flag as the "k_etail_status_change" extra with RESULT_OK. The
 * back key first closes the fragment's cancel-reason picker when it is showing, and only otherwise
 * leaves the screen.
 */
package com.norberel.eat.personal.order.detail;

import android.content.Intent;

import com.norberel.base.BaseActivity;
import com.norberel.eat.R;
import com.norberel.eat.global.event.OrderStatusChangedEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class OrderDetailActivity extends BaseActivity {
    private OrderDetailFragment detailFragment;

    /**
     * Set by any OrderStatusChangedEvent event and passed back on exit, so the caller can tell whether the order
     * changed.
     */
    private boolean statusChanged = false;

    @Override
    protected final void initLayout() {
        setContentView(R.layout.activity_order_detail);
        detailFragment = new OrderDetailFragment();
        addFragment(detailFragment, R.id.orderdetail_container);

        // Registering here is paired with unregister in releaseResources. Without that pairing the
        // bus keeps a reference to a finished activity.
        EventBus.getDefault().register(this);
    }

    @Override
    protected final void releaseResources() {
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void eventStatusChange(OrderStatusChangedEvent event) {
        statusChanged = true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are forwarded to the fragment so it can handle the requests it starts.
        detailFragment.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    public final void popBackStackOrFinish() {
        // The result is RESULT_OK even when nothing changed. For example, no event gives false in
        // the extra.
        Intent data = new Intent();
        data.putExtra("k_etail_status_change", statusChanged);
        setResult(RESULT_OK, data);
        super.popBackStackOrFinish();
    }

    @Override
    public void onBackPressed() {
        // Each null check guards a stage the picker may not have reached yet. A back press closes
        // a showing picker instead of leaving.
        boolean isPickerShowing = detailFragment.cancelReasonPicker != null
                && detailFragment.cancelReasonPicker.popupWindow != null
                && detailFragment.cancelReasonPicker.popupWindow.isShowing();
        if (isPickerShowing) {
            if (detailFragment.cancelReasonPicker != null) {
                detailFragment.cancelReasonPicker.hide();
            }
        } else {
            super.onBackPressed();
        }
    }
}
