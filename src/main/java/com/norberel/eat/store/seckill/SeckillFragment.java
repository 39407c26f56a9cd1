/*
 * Shows the item list of the selected tab inside a pull-to-refresh layout and shows an empty or
 * error view when needed. The activity creates this fragment, sets its presenter and passes on the
 * presenter's list callbacks: showItems, showListError, hideListError, finishRefresh and
 * finishLoad. The items list is created here, given to a SeckillAdapter on the first showItems,
 * and refilled in place afterwards. Item clicks come back through onClick and go to
 * presenter.openProduct. Pulling down calls presenter.refresh; load-more is switched off during
 * view setup.
 */
package com.norberel.eat.store.seckill;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.norberel.base.BaseFragment;
import com.norberel.common.network.Status;
import com.norberel.eat.R;
import com.norberel.eat.global.status.EmptyView;
import com.norberel.eat.store.domain.OutSeckillData;
import com.norberel.eat.store.seckill.adapter.SeckillAdapter;
import com.norberel.eat.store.seckill.contract.SeckillContract;
import com.norberel.eat.widget.smartrefresh.RecySmartRefreshLayout;

import java.util.ArrayList;
import java.util.List;

public class SeckillFragment extends BaseFragment implements View.OnClickListener, OnLoadmoreListener, OnRefreshListener, SeckillContract.SeckillListView {

    private RecySmartRefreshLayout refreshLayout;
    RecyclerView recyclerView;
    private SeckillAdapter itemAdapter;

    private EmptyView statusView;
    /**
     * Owned here and shared with the adapter; it is cleared and refilled, never reassigned, once
     * the adapter exists.
     */
    private List<OutSeckillData.ItemModel> items;
    SeckillContract.SeckillPresenterContract presenter;
    /**
     * Passed to the adapter on each showItems call so rows can reflect the current tab.
     */
    OutSeckillData.TabModel selectedTab;

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container) {
        return View.inflate(getContext(), R.layout.fragment_seckill, null);
    }

    @Override
    public void onResult(SeckillContract.SeckillPresenterContract presenter) {
        this.presenter = presenter;
    }

    @Override
    protected void releaseViews() {
        if (statusView != null) {
            statusView.unregisterReceivers();
            statusView = null;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        refreshLayout = (RecySmartRefreshLayout) getView().findViewById(R.id.sk_recy);
        refreshLayout.setBottomTip(getString(R.string.nomore_products));
        recyclerView = refreshLayout.getRecyclerView();

        // Load-more is turned off and only the refresh listener is registered; the "no more
        // products" tip text is prepared above.
        refreshLayout.setEnableLoadmore(false);
        refreshLayout.setOnRefreshListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.sk_item_layout) {
            // The row's item is stored as a view tag keyed by the row id. Its position is found
            // with indexOf, and the catch keeps -1 if the lookup throws, for example when items
            // was never set.
            OutSeckillData.ItemModel item = (OutSeckillData.ItemModel) v.getTag(R.id.sk_item_layout);
            int position = -1;
            try {
                position = items.indexOf(item);
            } catch (Exception e) {
                e.printStackTrace();
            }
            presenter.openProduct(item, position);
        }
    }

    @Override
    public void setSelectedTab(OutSeckillData.TabModel selectedTab) {
        this.selectedTab = selectedTab;
    }

    @Override
    public void showItems(List<OutSeckillData.ItemModel> items) {

        // A null argument leaves the list empty with no footer. Otherwise a footer entry is added
        // after the real items, so 3 items give 4 rows.
        if (this.items == null) {
            this.items = new ArrayList<>();
        } else if (!this.items.isEmpty()) {
            this.items.clear();
        }
        if (items != null) {
            this.items.addAll(items);
            this.items.add(OutSeckillData.ItemModel.newFooter());
        }
        // The layout manager and adapter are set up once. The click listener, tab and remind state
        // are refreshed on every call.
        if (itemAdapter == null) {
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            itemAdapter = new SeckillAdapter(getContext(), presenter, this.items);
            recyclerView.setAdapter(itemAdapter);
        }
        itemAdapter.itemClickListener = this;
        itemAdapter.tab = selectedTab;
        itemAdapter.refreshRemindState();
    }

    @Override
    public void onLoadmore(RefreshLayout refreshLayout) {
        if (presenter != null) {
            // When the presenter reports no more pages, the bottom tip is opened, but loadMore is
            // still called.
            if (!presenter.canLoadMore()) {
                this.refreshLayout.setOpenTip(true);
            }
            presenter.loadMore();
        }
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        if (presenter != null) {
            presenter.refresh();
        }
    }

    @Override
    public void showListError(Status status, List<OutSeckillData.ItemModel> items) {
        // The error ViewStub is inflated once and wrapped in an EmptyView that is kept for later
        // calls, because the stub cannot be found again after inflation.
        if (statusView == null) {
            View root = getView();
            if (root != null) {
                ViewStub stub = root.findViewById(R.id.sk_error);
                if (stub != null) {
                    View statusView = stub.inflate();
                    if (statusView != null) {
                        this.statusView = new EmptyView(getContext(), statusView);
                    }
                }
            }
        }

        if (statusView != null) {
            // A null or failed status shows the status with a retry that calls retryLoad. A
            // successful status means an empty list, which shows a tip with an action that leaves
            // the screen through popBackStackOrFinish.
            if (status == null || !status.isSuccess()) {

                statusView.showStatus(status, new EmptyView.ActionListener() {
                    @Override
                    public void onAction() {
                        if (presenter != null) {
                            presenter.retryLoad();
                        }
                    }
                });
            } else {
                statusView.reset();
                statusView.setTipTopMargin(200);
                statusView.setTipText(R.string.sk_error_tip);
                statusView.setActionText(R.string.go_stroll);
                statusView.setActionListener(new EmptyView.ActionListener() {
                    @Override
                    public void onAction() {
                        popBackStackOrFinish();
                    }
                });
                statusView.show();
            }
        }
    }

    @Override
    public void hideListError() {
        if (statusView != null) {
            statusView.hide();
        }
    }

    @Override
    public void finishRefresh() {
        // Both finish methods assume onViewCreated has already set refreshLayout.
        refreshLayout.finishRefresh();
    }

    @Override
    public void finishLoad() {
        refreshLayout.finishLoadmore();
    }
}
