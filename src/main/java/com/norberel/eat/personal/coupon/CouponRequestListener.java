/*
 * Connects the network layer to the presenter for one coupon request. Both outcomes hide loading
 * when a view is attached and then forward to the callback; a failure forwards a null list. A
 * successful reply with data also stores the count for the presenter's tab and broadcasts all
 * three counts.
 */
package com.norberel.eat.personal.coupon;

import com.norberel.common.network.IRequestListener;
import com.norberel.common.network.Status;
import com.norberel.eat.global.event.UseCounts;
import com.norberel.eat.personal.domain.OutCouponList;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;

final class CouponRequestListener implements IRequestListener {
    final CouponPresenterImpl presenter;
    final CouponContract.CouponResultCallback callback;

    CouponRequestListener(CouponPresenterImpl couponPresenterImpl, CouponContract.CouponResultCallback callback) {
        presenter = couponPresenterImpl;
        this.callback = callback;
    }

    @Override
    public final void onSuccess(Call call, Object data, Status status) {
        OutCouponList adapterData = (OutCouponList) data;
        if (presenter.view != null) {
            presenter.view.hideLoading();
        }
        // Uses the presenter's status at reply time, not the status the request was sent with; a
        // status outside 1 to 3 leaves couponCount unchanged.
        if (status.isSuccess() && adapterData != null) {
            if (presenter.couponStatus == 1) {
                presenter.couponCount = adapterData.getUnuseCount();
            } else if (presenter.couponStatus == 2) {
                presenter.couponCount = adapterData.getUsedCount();
            } else if (presenter.couponStatus == 3) {
                presenter.couponCount = adapterData.getExpireCount();
            }
            // Posted on the default EventBus with the unused, used and expired counts, in that
            // order.
            UseCounts useCounts = new UseCounts(adapterData.getUnuseCount(), adapterData.getUsedCount(), adapterData.getExpireCount());
            EventBus.getDefault().post(useCounts);
        }
        if (callback != null) {
            callback.onResult(status, adapterData);
        }
    }

    @Override
    public final void onFailed(Call call, Status status, Throwable th) {
        if (presenter.view != null) {
            presenter.view.hideLoading();
        }
        if (callback != null) {
            callback.onResult(status, null);
        }
    }
}
