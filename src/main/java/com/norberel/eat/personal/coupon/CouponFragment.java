/*
 * Shows one coupon tab, with its status taken from the "coupon_status" argument (default 1). The
 * fragment creates a CouponPresenterImpl, gives it the status and attaches itself as the
 * presenter's view. Coupons are loaded at view creation for status 1, and for any tab whenever it
 * becomes visible to the user. The presenter answers through showCoupons, which fills the
 * RecyclerView, or showError, which shows an empty or failure state in a stub inflated on first
 * use. releaseViews destroys the presenter.
 */
package com.norberel.eat.personal.coupon;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;

import com.norberel.base.BaseFragment;
import com.norberel.common.log.Logger;
import com.norberel.common.network.Status;
import com.norberel.common.widget.recycler.DividerDecoration;
import com.norberel.eat.R;
import com.norberel.eat.global.status.EmptyView;
import com.norberel.eat.personal.domain.OutCouponList;

import java.util.List;

public class CouponFragment extends BaseFragment implements CouponContract.CouponView {

    private static final String TAG = "CouponFragment";

    /**
     * 1, 2 or 3 as set by CouponActivity. It is passed to both the presenter and the adapter.
     */
    private int couponStatus;
    private CouponContract.CouponPresenter presenter;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private DividerDecoration dividerDecoration;
    private CouponListAdapter couponAdapter;
    // 展示加载数据失败状态的View
    private EmptyView stateView;

    @Override
    protected final View createContentView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_coupon, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle args = getArguments();
        // Falls back to 1 when the key is absent.
        couponStatus = args.getInt("coupon_status", 1);
        recyclerView = view.findViewById(R.id.coupon_list);
        layoutManager = new LinearLayoutManager(getActivity());
        dividerDecoration = new DividerDecoration(getActivity());
        dividerDecoration.useOrderDivider();
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(dividerDecoration);
        // Status and view are handed to the presenter before create and before the first
        // loadCoupons.
        presenter = new CouponPresenterImpl();
        presenter.setCouponStatus(couponStatus);
        presenter.attachView(this);
        presenter.create();
        // 未使用的优惠券暂时在这里加载
        if (couponStatus == 1) {
            presenter.loadCoupons();
        }
    }

    @Override
    public final void onResult(CouponContract.CouponPresenter val) {
    }

    @Override
    public final void showLoading() {
        showLoadingDialog();
    }

    @Override
    public final void hideLoading() {
        hideLoadingDialog();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // This hint can arrive while presenter is still null, before onViewCreated, and then
        // nothing loads.
        if (isVisibleToUser && null != presenter) {
            presenter.loadCoupons();
        }
    }

    @Override
    public final void showCoupons(List<OutCouponList.CouponItem> couponItems) {
        // The first result creates and attaches the adapter. Later results replace its list and
        // call arrangeItems before the shared notifyDataSetChanged below.
        if (couponAdapter == null) {
            couponAdapter = new CouponListAdapter(getActivity(), couponItems);
            couponAdapter.setCouponStatus(couponStatus);
            recyclerView.setAdapter(couponAdapter);
        } else {
            couponAdapter.couponItems = couponItems;
            couponAdapter.arrangeItems();
        }
        couponAdapter.notifyDataSetChanged();
        // stateView exists only after a first showError, so this clears an earlier empty or error
        // state once data arrives.
        if (stateView != null) {
            stateView.hide();
        }
        Logger.logWithCaller(TAG, couponAdapter);
        Logger.verbose(TAG, "mAdapter count : " + couponAdapter.getItemCount());
    }

    @Override
    public final void showError(Status status) {
        // The stub is inflated once, and the EmptyView is then reused and cleared with reset on
        // each later call.
        if (stateView == null) {
            View rootView = getView();
            if (rootView != null) {
                ViewStub stateStub = rootView.findViewById(R.id.coupon_error_stub);
                stateView = new EmptyView(getContext(), stateStub.inflate());
            }
        }
        stateView.reset();
        // A null status means the load found no coupons. A non-null status is a failure whose
        // retry action calls loadCoupons again.
        if (status == null) {
            // 没有优惠券
            stateView.setBackgroundColor(R.color.color_f4f4f4);
            stateView.setImageRes(R.drawable.empty_coupon);
            stateView.setImageTopMargin(48);
            stateView.setSubImageRes(R.drawable.empty_coupon_sub);
            stateView.show();
        } else {
            // 加载失败
            stateView.setBackgroundColor(R.color.color_ffffff);
            stateView.showStatus(status, new EmptyView.ActionListener() {
                @Override
                public final void onAction() {
                    if (presenter != null) {
                        presenter.loadCoupons();
                    }
                }
            });
        }
    }

    @Override
    protected final void releaseViews() {
        // Releases the state view's receivers and the presenter created in onViewCreated.
        if (stateView != null) {
            stateView.unregisterReceivers();
        }
        if (presenter != null) {
            presenter.destroy();
        }
    }
}
