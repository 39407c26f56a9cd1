/*
 * Builds the coupon list for the choose-coupon screen from the checkout coupon map, and sends the
 * user's choice back to the store API. loadCoupons must run first. It stores couponParams, which
 * createStore needs for the store id. It also records the Selection of already-applied coupons,
 * which submitSelection reads later. The list and that selection go to the attached view.
 * submitSelection then either unchooses the earlier selection or chooses the new one through
 * submitCoupons, and the request callback closes the activity with a boolean result through
 * finishWithResult.
 */
package com.norberel.eat.store.orderfill.coupon;

import android.app.Activity;
import android.content.Intent;

import com.norberel.base.BaseActivity;
import com.norberel.common.log.Logger;
import com.norberel.common.network.IRequestListener;
import com.norberel.common.network.RequestResult;
import com.norberel.common.network.SRetrofit;
import com.norberel.common.network.Status;
import com.norberel.common.util.ToastUtils;
import com.norberel.eat.R;
import com.norberel.eat.global.net.PubParamsHelper;
import com.norberel.eat.global.net.SRequestFactory;
import com.norberel.eat.global.net.StoreApiService;
import com.norberel.eat.personal.coupon.CouponStatusUtils;
import com.norberel.eat.store.domain.InChooseCouponData;
import com.norberel.eat.store.domain.OutCheckoutCouponData;
import com.norberel.eat.store.domain.PaybillData;
import com.norberel.eat.store.params.CouponCheckoutParams;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import retrofit2.Call;

public final class ChooseCouponPresenter implements CouponContract.CouponPresenter {
    /**
     * Must be attached through attachView before loadCoupons or any request callback runs, because
     * both call it without a null check.
     */
    private CouponContract.CouponView view;
    private BaseActivity activity;
    /**
     * Applied coupons found by the last loadCoupons call that produced a non-empty list; a later
     * load that ends in showEmpty leaves it unchanged.
     */
    private Selection selection;

    private CouponCheckoutParams couponParams;

    public ChooseCouponPresenter(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void attachView(CouponContract.CouponView view) {
        this.view = view;
    }

    @Override
    public void create() {
    }

    /**
     * Reads couponParams.storeId, so it fails if loadCoupons has not stored the params yet.
     */
    private StoreApiService createStore() {
        return SRequestFactory.createStore(PubParamsHelper.copyPubParams(couponParams.storeId));
    }

    @Override
    public void loadCoupons(CouponCheckoutParams couponParams) {
        this.couponParams = couponParams;

        // A null or empty payload goes straight to the empty view and leaves selection untouched.
        final OutCheckoutCouponData couponData = couponParams.checkoutCoupon;

        if (couponData == null || couponData.isEmpty()) {
            view.showEmpty();
        } else {
            Map<String, List<OutCheckoutCouponData.CheckoutCouponItem>> costCouponMap = couponData.couponMap;

            List<OutCheckoutCouponData.CheckoutCouponItem> coupons = null;
            // Type 0 uses the product and cash groups, and any other type uses the express fee
            // groups; couponAvailable then decides between the usable and disabled keys of the
            // map.
            if (couponParams.type == 0) {
                // 产品券
                if (OutCheckoutCouponData.isUseable(couponParams.couponAvailable)) {
                    // Example: productUsable with 2 items and cashUsable with 3 gives title, p1,
                    // p2, marker (dataType 1), c1, c2, c3, seven entries in all; no product
                    // coupons and one cash coupon gives title, marker, c1.
                    coupons = new ArrayList<>();
                    List<OutCheckoutCouponData.CheckoutCouponItem> productCoupons = costCouponMap.get("productUsable");
                    if (productCoupons != null && !productCoupons.isEmpty()) {
                        coupons.addAll(productCoupons);
                    }
                    List<OutCheckoutCouponData.CheckoutCouponItem> cashCoupons = costCouponMap.get("cashUsable");
                    if (cashCoupons != null && !cashCoupons.isEmpty()) {
                        OutCheckoutCouponData.CheckoutCouponItem space = new OutCheckoutCouponData.CheckoutCouponItem();
                        space.dataType = 1;
                        coupons.add(space);

                        coupons.addAll(cashCoupons);
                    }

                    // The title is added only when something usable was collected, so an all-empty
                    // result still reaches showEmpty below.
                    if (!coupons.isEmpty()) {
                        // 在第一条添加一个TITLE
                        OutCheckoutCouponData.CheckoutCouponItem title = new OutCheckoutCouponData.CheckoutCouponItem();
                        title.dataType = 2;
                        coupons.add(0, title);
                    }
                } else {
                    // Disabled lists get no title and no marker, only product entries followed by
                    // cash entries.
                    coupons = new ArrayList<>();
                    // 不可用产品券
                    List<OutCheckoutCouponData.CheckoutCouponItem> productCoupons = costCouponMap.get("productDisable");
                    if (productCoupons != null && !productCoupons.isEmpty()) {
                        coupons.addAll(productCoupons);
                    }
                    List<OutCheckoutCouponData.CheckoutCouponItem> cashCoupons = costCouponMap.get("cashDisable");
                    if (cashCoupons != null && !cashCoupons.isEmpty()) {
                        coupons.addAll(cashCoupons);
                    }
                }
            } else {
                // 运费券
                if (OutCheckoutCouponData.isUseable(couponParams.couponAvailable)) {
                    // Here coupons is the list object stored in couponMap, not a copy, so the
                    // title item is inserted into the map's own list.
                    coupons = costCouponMap.get("expressFeeUsable");

                    if (coupons != null && !coupons.isEmpty()) {
                        // 在第一条添加一个TITLE
                        OutCheckoutCouponData.CheckoutCouponItem title = new OutCheckoutCouponData.CheckoutCouponItem();
                        title.dataType = 2;
                        coupons.add(0, title);
                    }
                } else {
                    // Disabled express fee coupons are shown without a title; a missing key leaves
                    // coupons null, which leads to showEmpty.
                    coupons = costCouponMap.get("expressFeeDisable");
                }
            }

            if (coupons != null && !coupons.isEmpty()) {
                // Matching runs against the assembled list, so the title and marker items are
                // compared by coupon id as well.
                Selection newSelection = findSelection(couponParams, coupons);

                this.selection = newSelection;

                OutCheckoutCouponData.CheckoutCouponItem selectedCoupon = null;
                List<OutCheckoutCouponData.CheckoutCouponItem> selectedCoupons = null;
                if (newSelection != null) {
                    selectedCoupon = newSelection.selectedCoupon;

                    // The view receives a new list, so its edits do not change
                    // selection.selectedCoupons, which submitSelection reads later; selectedCoupon
                    // is passed as the same object.
                    if (newSelection.selectedCoupons != null) {
                        selectedCoupons = new ArrayList<>();
                        selectedCoupons.addAll(newSelection.selectedCoupons);
                    }
                }
                view.showCoupons(couponParams.couponAvailable, coupons, selectedCoupons, selectedCoupon);
            } else {
                view.showEmpty();
            }
        }
    }

    /**
     * Matches the applied benefits against couponList by coupon id. It returns null when there are
     * no benefits; otherwise it returns a Selection whose list may be empty. A used or expired
     * benefit sets the single selectedCoupon from its first id, and a later match replaces an
     * earlier one. Any other benefit adds every id match, so one coupon can appear twice if its id
     * repeats.
     */
    private static Selection findSelection(CouponCheckoutParams couponParams, List<OutCheckoutCouponData.CheckoutCouponItem> couponList) {
        Selection newSelection = null;

        List<PaybillData.CouponBenefitItem> benefits = couponParams.couponBenefits;

        if (benefits != null && !benefits.isEmpty()) {
            newSelection = new Selection();

            OutCheckoutCouponData.CheckoutCouponItem selectedCoupon = null;
            List<OutCheckoutCouponData.CheckoutCouponItem> selectedCoupons = new ArrayList<>();

            for (int i = 0, size = benefits.size(); i < size; i++) {
                PaybillData.CouponBenefitItem item = benefits.get(i);

                for (int j = 0, size2 = couponList.size(); j < size2; j++) {
                    OutCheckoutCouponData.CheckoutCouponItem itemCoupon = couponList.get(j);

                    List<Long> mCouponIds = item.memberCouponIdList;

                    // A benefit with a null or empty id list never matches any coupon.
                    if (mCouponIds != null && !mCouponIds.isEmpty()) {
                        if ((CouponStatusUtils.isStatusUsed(item.couponType)
                                || CouponStatusUtils.isStatusExpired(item.couponType))
                                && mCouponIds.get(0) == itemCoupon.getCouponId()
                                ) {
                            // 已失效或者已用，特殊处理，直接设为已选中
                            selectedCoupon = itemCoupon;
                            continue;
                        } else {
                            for (int k = 0, size3 = mCouponIds.size(); k < size3; k++) {
                                Long mCouponId = mCouponIds.get(k);
                                if (mCouponId == itemCoupon.getCouponId()) {
                                    selectedCoupons.add(itemCoupon);
                                }
                            }
                        }
                    }
                }
            }

            newSelection.selectedCoupon = selectedCoupon;
            newSelection.selectedCoupons = selectedCoupons;
        }
        return newSelection;
    }

    @Override
    public void submitSelection(OutCheckoutCouponData.CheckoutCouponItem couponTip, List<OutCheckoutCouponData.CheckoutCouponItem> selectedCoupons) {
        // A non-null couponTip takes the unchoose path: the coupons recorded by loadCoupons (list
        // entries first, the single selectedCoupon last) are sent to unChooseCoupon. If nothing
        // was recorded, the screen closes at once with false.
        if (couponTip != null) {
            if (selection != null && (selection.selectedCoupons != null && !selection.selectedCoupons.isEmpty() || selection.selectedCoupon != null)) {
                // Unlike the choose path, no progress indicator is shown before this request, yet
                // its callback still calls hideProgress.
                List<OutCheckoutCouponData.CheckoutCouponItem> mCoupons = new ArrayList<>();
                if (selection.selectedCoupons != null && !selection.selectedCoupons.isEmpty()) {
                    mCoupons.addAll(selection.selectedCoupons);
                }
                if (selection.selectedCoupon != null) {
                    mCoupons.add(selection.selectedCoupon);
                }
                // 之前有优惠券被选中，取消选中这些优惠券
                submitCoupons(mCoupons, false);
            } else {
                finishWithResult(false);
            }
            return;
        }

        // selectedCoupons is used without a null check, so callers must pass a list whenever
        // couponTip is null; an empty list only shows a toast and keeps the screen open.
        if (selectedCoupons.isEmpty()) {
            // 未选中优惠券
            ToastUtils.showToast(activity.getApplication(), R.string.coupon_noselect_tips);
            return;
        }
        view.showProgress();
        submitCoupons(selectedCoupons, true);
    }

    private void submitCoupons(List<OutCheckoutCouponData.CheckoutCouponItem> selectedCoupons, final boolean choose) {
        // Each selected item becomes one ChooseCouponItem built from its type and coupon id, in
        // list order; an empty list still sends a request with an empty array.
        InChooseCouponData.ChooseCouponItem[] list = new InChooseCouponData.ChooseCouponItem[selectedCoupons.size()];
        for (int i = 0; i < selectedCoupons.size(); i++) {
            OutCheckoutCouponData.CheckoutCouponItem item = selectedCoupons.get(i);

            list[i] = new InChooseCouponData.ChooseCouponItem(item.getType(), item.getCouponId());
        }
        InChooseCouponData params = new InChooseCouponData();
        params.memberCouponList = list;

        Call<RequestResult<Object>> call;
        if (choose) {
            call = createStore().chooseCoupon(params);
        } else {
            call = createStore().unChooseCoupon(params);
        }
        SRetrofit.get().enqueue(call, new IRequestListener() {
            @Override
            public void onSuccess(Call call, Object body, Status status) {
                Logger.info(ChooseCouponPresenter.this.getClass().getSimpleName(), " processConfirmChooseResult " + status);

                view.hideProgress();
                // Only a status where isSuccess() holds closes the activity with true; otherwise a
                // toast is shown and the screen stays open.
                if (status.isSuccess()) {
                    finishWithResult(true);
                } else {
                    ToastUtils.showToast(activity, R.string.save_selectcoupon_failed);
                }
            }

            @Override
            public void onFailed(Call call, Status status, Throwable t) {
                Logger.info(ChooseCouponPresenter.this.getClass().getSimpleName(), " processConfirmChooseResult " + status);

                view.hideProgress();
                if (status.isSuccess()) {
                    finishWithResult(true);
                } else {
                    ToastUtils.showToast(activity, R.string.save_selectcoupon_failed);
                }
            }
        });
    }

    /**
     * Always reports RESULT_OK. The boolean stored under k_result_select_coupon tells the caller
     * whether a request succeeded (true) or nothing was submitted (false). The screen is then left
     * through onBackPressed.
     */
    private void finishWithResult(boolean b) {
        Intent intent = new Intent();
        intent.putExtra("k_result_select_coupon", b);
        activity.setResult(Activity.RESULT_OK, intent);
        activity.onBackPressed();
    }

    @Override
    public void destroy() {
    }

    /**
     * Holds the applied coupons matched in findSelection: the single used or expired one, and the
     * list of the others.
     */
    private static final class Selection {
        public OutCheckoutCouponData.CheckoutCouponItem selectedCoupon;
        public List<OutCheckoutCouponData.CheckoutCouponItem> selectedCoupons;
    }
}
