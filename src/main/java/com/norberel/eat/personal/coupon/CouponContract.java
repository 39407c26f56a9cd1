/*
 * Declares the contract for the coupon list screen. The view shows loading, coupons or an error.
 * The presenter takes a status and loads. The callback returns a reply's status and its parsed
 * list.
 */
package com.norberel.eat.personal.coupon;

import com.norberel.common.mvp.Presenter;
import com.norberel.common.mvp.ResultCallback;
import com.norberel.common.network.Status;
import com.norberel.eat.personal.domain.OutCouponList;

import java.util.List;

public interface CouponContract {
    interface CouponView extends ResultCallback<CouponPresenter> {
        void showLoading();

        void hideLoading();

        void showCoupons(List<OutCouponList.CouponItem> couponItems);

        void showError(Status status);
    }

    interface CouponPresenter extends Presenter<CouponView> {
        void setCouponStatus(int couponStatus);

        void loadCoupons();
    }

    interface CouponResultCallback {
        void onResult(Status status, OutCouponList adapterData);
    }
}
