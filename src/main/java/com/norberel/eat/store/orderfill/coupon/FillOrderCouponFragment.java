/*
 * One page of the coupon picker. It reads CouponCheckoutParams from its arguments, sets up a
 * vertical list backed by CouponListAdapter, creates its own ChooseCouponPresenter and asks it to
 * load coupons. The presenter calls back through showProgress, hideProgress, showCoupons and
 * showEmpty. The confirm button gathers the adapter's selection fields and passes them to
 * submitSelection, and releaseViews destroys the presenter.
 */
package com.norberel.eat.store.orderfill.coupon;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norberel.base.BaseActivity;
import com.norberel.base.BaseFragment;
import com.norberel.common.widget.recycler.DividerDecoration;
import com.norberel.eat.R;
import com.norberel.eat.global.status.EmptyView;
import com.norberel.eat.store.domain.OutCheckoutCouponData;
import com.norberel.eat.store.params.CouponCheckoutParams;

import java.util.ArrayList;
import java.util.List;

public class FillOrderCouponFragment extends BaseFragment implements View.OnClickListener,
        CouponContract.CouponView {

    private CouponListAdapter couponAdapter;
    private EmptyView emptyView;

    private RecyclerView recyclerView;
    private View confirmButton;
    private CouponContract.CouponPresenter presenter;

    @Override
    public void onResult(CouponContract.CouponPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container) {
        // Inflated with a null parent, so the root layout params are not resolved against a
        // container.
        return inflater.inflate(R.layout.fragment_fillorder_coupon, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        CouponCheckoutParams couponArgs =
                (CouponCheckoutParams) getArguments().getSerializable("k_coupon_fillorder");
        recyclerView = view.findViewById(R.id.fillorder_coupon_recyclerview);
        // init layout manager
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        DividerDecoration dividerItemDecoration = new DividerDecoration(getActivity());
        dividerItemDecoration.useOrderDivider();
        recyclerView.addItemDecoration(dividerItemDecoration);
        // couponAvailable goes to the constructor as is and is also mapped for setCouponStatus: 1
        // when usable, 2 otherwise.
        couponAdapter = new CouponListAdapter(getActivity(), couponArgs.couponAvailable);
        // 是否可用
        if (OutCheckoutCouponData.isUseable(couponArgs.couponAvailable)) {
            couponAdapter.setCouponStatus(1);
        } else {
            couponAdapter.setCouponStatus(2);
        }
        recyclerView.setAdapter(couponAdapter);

        confirmButton = view.findViewById(R.id.fillorder_coupon_confirm);

        // The presenter is built from the host activity cast to BaseActivity. It is stored,
        // attached, created and only then asked to load, so the field is set and the view attached
        // before any callback arrives.
        CouponContract.CouponPresenter presenter = new ChooseCouponPresenter((BaseActivity) getActivity());
        onResult(presenter);
        presenter.attachView(this);
        presenter.create();
        presenter.loadCoupons(couponArgs);
        confirmButton.setOnClickListener(this);
        logInfo(" in params " + couponArgs + "," + this);
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        if (id == R.id.fillorder_coupon_confirm) {
            // noSelectCoupon may be null. A fresh list is built, ordinary coupons first and the
            // discount last: selectedCoupons [A, B] with discount D gives [A, B, D], and the
            // adapter's own list is never handed out.
            OutCheckoutCouponData.CheckoutCouponItem noSelectCoupon = couponAdapter.selectedCoupon;
            List<OutCheckoutCouponData.CheckoutCouponItem> selectedCouponList = new ArrayList<>();
            if (!couponAdapter.selectedCoupons.isEmpty()) {
                selectedCouponList.addAll(couponAdapter.selectedCoupons);
            }
            if (couponAdapter.selectedDiscount != null) {
                selectedCouponList.add(couponAdapter.selectedDiscount);
            }
            presenter.submitSelection(noSelectCoupon, selectedCouponList);
        }
    }

    @Override
    protected void releaseViews() {
        // Assumes onViewCreated ran, since that is where the presenter is created.
        presenter.destroy();
    }

    @Override
    public void showProgress() {
        showLoadingDialog();
    }

    @Override
    public void hideProgress() {
        hideLoadingDialog();
    }

    @Override
    public void showCoupons(int vType,
            List<OutCheckoutCouponData.CheckoutCouponItem> coupons,
            List<OutCheckoutCouponData.CheckoutCouponItem> selectedCoupon,
            OutCheckoutCouponData.CheckoutCouponItem discounted) {
        // Hides the error container and empty view left by an earlier showEmpty before showing the
        // list.
        getView().findViewById(R.id.fillorder_coupon_errorparent).setVisibility(View.GONE);
        if (emptyView != null) {
            emptyView.hide();
        }
        if (coupons != null) {
            recyclerView.setVisibility(View.VISIBLE);
            if (vType == 0) {
                confirmButton.setVisibility(View.VISIBLE);
            } else {
                confirmButton.setVisibility(View.GONE);
            }
            couponAdapter.coupons = coupons;
            // A null or empty preselection keeps the adapter's current list; otherwise the
            // received list itself becomes the adapter's list and is changed by later taps.
            if (selectedCoupon != null && !selectedCoupon.isEmpty()) {
                couponAdapter.selectedCoupons = selectedCoupon;
            }
            // Assigned even when null, so a null argument clears any earlier discount choice.
            couponAdapter.selectedDiscount = discounted;
            couponAdapter.notifyDataSetChanged();
        } else {
            // Only a null list reaches the empty state; an empty non-null list takes the branch
            // above and shows zero rows.
            showEmpty();
        }
    }

    @Override
    public void showEmpty() {
        getView().findViewById(R.id.fillorder_coupon_errorparent).setVisibility(View.VISIBLE);
        // The EmptyView is created once on first use and reused on later calls.
        if (emptyView == null) {
            final View errorViewRoot = getView().findViewById(R.id.fillorder_coupon_errorlayout);
            emptyView = new EmptyView(getActivity(), errorViewRoot);
        }
        emptyView.setImageRes(R.drawable.empty_coupon);
        emptyView.setSubImageRes(R.drawable.empty_coupon_sub);
        emptyView.show();
        // The confirm button is hidden because the empty state has nothing to submit.
        confirmButton.setVisibility(View.GONE);
    }

}
