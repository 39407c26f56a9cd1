/*
 * Loads one tab of coupons for the attached view. setCouponStatus picks the tab. loadCoupons
 * copies it, shows loading and enqueues the request under a fixed tag with a
 * CouponRequestListener, which hides loading and then calls back here. destroy cancels every call
 * under that tag. attachView must run before loadCoupons, which calls the view without a null
 * check.
 */
package com.norberel.eat.personal.coupon;

import com.norberel.common.network.RequestResult;
import com.norberel.common.network.SRetrofit;
import com.norberel.common.network.Status;
import com.norberel.eat.global.net.SRequestFactory;
import com.norberel.eat.personal.domain.OutCouponList;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

public final class CouponPresenterImpl implements CouponContract.CouponPresenter {
    CouponContract.CouponView view;
    int couponStatus;
    /**
     * Reused across loads: it is cleared and refilled on each successful result and passed to
     * showCoupons as the same instance.
     */
    List<OutCouponList.CouponItem> couponItems;
    int couponCount;
    private int lastStatus = 0;

    @Override
    public final void attachView(CouponContract.CouponView view) {
        this.view = view;
    }

    @Override
    public final void create() {
    }

    @Override
    public final void setCouponStatus(int status) {
        this.couponStatus = status;
    }

    @Override
    public final void loadCoupons() {
        // Copied at call time, so the request uses the tab selected now even if the status changes
        // before the reply.
        int status = couponStatus;
        CouponContract.CouponResultCallback callback = new CouponContract.CouponResultCallback() {
            @Override
            public final void onResult(Status status, OutCouponList list) {
                if (view != null) {
                    if (status != null && status.isSuccess()) {
                        // A successful reply with no body, or with a null or empty item list, is
                        // shown as an error with a null status; a failed reply passes its own
                        // status to showError.
                        if (list == null) {
                            view.showError(null);
                        } else {
                            if (couponItems == null) {
                                couponItems = new ArrayList<>();
                            }
                            if (!couponItems.isEmpty()) {
                                couponItems.clear();
                            }
                            List<OutCouponList.CouponItem> adapterDataList = list.getCouponItems();
                            if (adapterDataList == null || adapterDataList.isEmpty()) {
                                view.showError(null);
                            } else {
                                couponItems.addAll(adapterDataList);
                                view.showCoupons(couponItems);
                            }
                        }
                    } else {
                        view.showError(status);
                    }
                }
            }
        };
        Call<RequestResult<OutCouponList>> couponList = SRequestFactory.createPersonal().getCouponsByStatus(status);
        view.showLoading();
        CouponRequestListener listener = new CouponRequestListener(this, callback);
        SRetrofit.get().enqueue("CouponPresenterImpl", couponList, listener);
    }

    @Override
    public final void destroy() {
        SRetrofit.get().cancelCalls("CouponPresenterImpl");
    }
}
