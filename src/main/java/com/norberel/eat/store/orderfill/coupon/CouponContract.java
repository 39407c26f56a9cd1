/*
 * Pairs the view and the presenter of the coupon-picking page. The view receives its presenter
 * through ResultCallback and is told to show progress, a coupon list or an empty state. The
 * presenter loads coupons for given checkout params and submits the chosen ones.
 */
package com.norberel.eat.store.orderfill.coupon;

import com.norberel.common.mvp.Presenter;
import com.norberel.common.mvp.ResultCallback;
import com.norberel.eat.store.domain.OutCheckoutCouponData;
import com.norberel.eat.store.params.CouponCheckoutParams;

import java.util.List;

public interface CouponContract {

    interface CouponView extends ResultCallback<CouponPresenter> {

        void showProgress();

        void hideProgress();

        /**
         * FillOrderCouponFragment shows its confirm button only when vType is 0; selectedCoupon
         * and discounted carry the preselected ordinary coupons and the discount coupon.
         */
        void showCoupons(final int vType, final List<OutCheckoutCouponData.CheckoutCouponItem> coupons,
                List<OutCheckoutCouponData.CheckoutCouponItem> selectedCoupon,
                OutCheckoutCouponData.CheckoutCouponItem discounted);

        void showEmpty();

    }

    interface CouponPresenter extends Presenter<CouponView> {

        /**
         * noSelectCoupon is the chosen "no coupon" row and may be null; the list holds the
         * ordinary coupons followed by the discount coupon.
         */
        void submitSelection(OutCheckoutCouponData.CheckoutCouponItem noSelectCoupon,
                List<OutCheckoutCouponData.CheckoutCouponItem> selectedCouponList);

        void loadCoupons(CouponCheckoutParams params);
    }
}
