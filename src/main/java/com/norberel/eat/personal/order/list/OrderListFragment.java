/*
 * Shows one page of the order list for a single status type and acts as the view that an
 * OrderListPresenterImpl drives. onViewCreated reads statusType and curStatus from the arguments,
 * creates and attaches the presenter, and loads the first page at once only when the two match.
 * Other pages load the first time they become visible while no adapter exists yet. The presenter
 * answers through showOrders, appendOrders, the reverse-list pair, showEmpty and showError, and
 * the adapter is built on the first data delivery. Pull-to-refresh, load-more, EventBus
 * OrderStatusHolder events and results from the detail and invoice screens all lead back into the
 * presenter, and releaseViews destroys it and unregisters from EventBus.
 */
package com.norberel.eat.personal.order.list;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.norberel.base.BaseFragment;
import com.norberel.common.network.Status;
import com.norberel.common.widget.recycler.DividerDecoration;
import com.norberel.eat.R;
import com.norberel.eat.entry.EntryUtil;
import com.norberel.eat.global.event.OrderStatusHolder;
import com.norberel.eat.global.gotoo.StartModules;
import com.norberel.eat.global.status.EmptyView;
import com.norberel.eat.personal.domain.InvoiceFillParams;
import com.norberel.eat.personal.domain.OutOrderList;
import com.norberel.eat.personal.invoice.fill.InvoiceFillActivity;
import com.norberel.eat.personal.order.detail.OrderDetailActivity;
import com.norberel.eat.store.params.PayCenterParams;
import com.norberel.eat.store.params.StoreNavigator;
import com.norberel.eat.widget.smartrefresh.RecySmartRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class OrderListFragment extends BaseFragment implements com.scwang.smartrefresh.layout.listener.OnLoadmoreListener,
        com.scwang.smartrefresh.layout.listener.OnRefreshListener, OrderListContract.OrderListView {
    private RecySmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private List<OutOrderList.OrderInfo> orderList;
    private OrderListContract.OrderListPresenter presenter;
    private OrderListAdapter adapter;
    private EmptyView emptyView;
    /**
     * Status this page lists; it is compared with curStatus, with OrderStatusHolder events and
     * with the fixed values in showOrders and onReceiptConfirmed.
     */
    private int statusType = -1;
    /**
     * Status the activity was opened with; only the page whose statusType equals it loads from
     * onViewCreated.
     */
    private int curStatus = -1;
    private List<OutOrderList.EnableReverseInfo> reverseList;

    @Override
    protected final View createContentView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.view_order_list_pager_item, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        refreshLayout = (RecySmartRefreshLayout) view.findViewById(R.id.order_list_recy);
        recyclerView = refreshLayout.getRecyclerView();
        // Registers this fragment for both callbacks.
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setOnLoadmoreListener(this);
        // Text shown at the bottom once onLoadmore turns the tip on.
        refreshLayout.setBottomTip(getString(R.string.nomore_orders));

        Bundle bundle = getArguments();
        if (bundle != null) {
            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());

            DividerDecoration decoration = new DividerDecoration(getActivity());
            decoration.useOrderDivider();
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

            recyclerView.addItemDecoration(decoration);
            recyclerView.setLayoutManager(layoutManager);

            statusType = bundle.getInt("statusType", -1);
            curStatus = bundle.getInt("curStatus", -1);

            presenter = new OrderListPresenterImpl(getActivity());
            presenter.attachView(this);
            presenter.create();

            // Example: opened with status 0, only the page built with statusType 0 loads here; the
            // rest wait for setUserVisibleHint.
            if (statusType == curStatus) {
                presenter.loadFirstPage();
            }

        } else {
            // Without arguments no presenter is made, so the presenter-guarded paths below do
            // nothing and the page just shows the empty state.
            showEmpty();
        }

        // Registered even when the arguments are missing; releaseViews unregisters it.
        EventBus.getDefault().register(this);

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The hint can arrive before onViewCreated, while presenter is still null; a non-null
        // adapter means data already arrived, so revisiting a loaded page does not reload it.
        if (isVisibleToUser && presenter != null && adapter == null) {
            presenter.loadFirstPage();
        }
    }

    /**
     * Row actions from OrderListAdapter; the detail and invoice screens use request codes 101 and
     * 10, which onActivityResult handles, while payment and cancel ask for no result.
     */
    OrderListAdapter.OrderActionListener itemListener = new OrderListAdapter.OrderActionListener() {
        @Override
        public void onPay(OutOrderList.OrderInfo order) {
            PayCenterParams payParams = new PayCenterParams();
            payParams.orderId = order.getOrderId();
            payParams.payType = 2;
            StoreNavigator.openPayCenter(getActivity(), payParams, StartModules.REQUESTCODE_NORESULT);
            trackEvent("ClickOrderToPay");
        }

        @Override
        public void onConfirmReceipt(long orderId, int position) {
            presenter.confirmReceipt(orderId, position);
        }

        @Override
        public void onDetail(long orderId) {
            Intent intent = new Intent(getActivity(), OrderDetailActivity.class);
            intent.putExtra("k_orderdetail_params_id", orderId);
            startActivityForResult(intent, 101);
        }

        @Override
        public void onCancel(long orderId) {
            StartModules.startReverseService(getActivity(), orderId, StartModules.REQUESTCODE_NORESULT);
        }

        @Override
        public void onInvoiceApply(OutOrderList.OrderInfo order) {
            if (order != null) {
                InvoiceFillParams params = new InvoiceFillParams(order.getOrderId(), order.getOrderType(), String.valueOf(order.getPayedAmount()), true);
                Intent intent = new Intent(getActivity(), InvoiceFillActivity.class);
                intent.putExtra("invoice_fill_params", params);
                startActivityForResult(intent, 10);
            }
        }
    };

    @Subscribe
    public void eventOrderListRefresh(OrderStatusHolder orderStatusHolder) {
        // Only the page whose statusType equals the event's orderStatus refreshes; the presenter
        // check covers pages opened without arguments.
        if (orderStatusHolder.orderStatus == statusType && presenter != null) {
            presenter.refresh();
        }
    }

    @Override
    public final void onResult(OrderListContract.OrderListPresenter data) {

    }

    @Override
    public final void onLoadmore(RefreshLayout refreshLayout) {
        // The bottom tip is switched on when the presenter reports no more pages, before the next
        // page is requested.
        this.refreshLayout.setOpenTip(!presenter.hasMorePages());
        presenter.loadNextPage();
    }

    @Override
    public final void onRefresh(RefreshLayout refreshLayout) {
        presenter.refresh();
    }

    @Override
    public final void finishRefresh() {
        this.refreshLayout.finishRefresh();
    }

    @Override
    public final void finishLoadMore() {
        this.refreshLayout.finishLoadmore();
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
    public final void showError(Status status) {
        // The empty view is inflated from its ViewStub once and cached; after inflation the stub
        // leaves the view hierarchy, so later calls reuse emptyView.
        if (emptyView == null) {
            View view = getView();
            if (view != null) {
                ViewStub stub = ((ViewStub) view.findViewById(R.id.order_list_empty_stub));
                if (stub != null) {
                    emptyView = new EmptyView(getContext(), stub.inflate());
                }
            }
        }
        if (emptyView != null) {
            // In the error state the action retries the load through the presenter.
            emptyView.showStatus(status, new EmptyView.ActionListener() {
                @Override
                public void onAction() {
                    if (presenter != null) {
                        presenter.reloadOrders();
                    }
                }
            });
        }
    }

    @Override
    public final void hideEmptyView() {
        if (emptyView != null) {
            emptyView.hide();
        }
    }

    @Override
    public final void showEmpty() {
        if (emptyView == null) {
            View view = getView();
            if (view != null) {
                ViewStub stub = ((ViewStub) view.findViewById(R.id.order_list_empty_stub));
                if (stub != null) {
                    emptyView = new EmptyView(getContext(), stub.inflate());
                }
            }
        }

        if (emptyView != null) {
            // reset clears whatever an earlier showError set before the empty-list look is
            // applied; here the action leads to the main screen instead of retrying.
            emptyView.reset();
            emptyView.setBackgroundColor(R.color.color_f4f4f4);
            emptyView.setImageRes(R.drawable.empty_orderlist);
            emptyView.setImageTopMargin(35);
            emptyView.setSubImageRes(R.drawable.empty_orderlist_sub);
            emptyView.setActionText(R.string.order_empty_action_tip);
            emptyView.setActionListener(new EmptyView.ActionListener() {
                @Override
                public void onAction() {
                    EntryUtil.goToMain(getContext());
                }
            });
            emptyView.show();
        }
    }

    @Override
    public final int getStatusType() {
        return statusType;
    }

    @Override
    public final void showOrders(List<OutOrderList.OrderInfo> orders) {
        // The adapter and its list are created on the first delivery, whichever show or append
        // method comes first, and attached to the RecyclerView only then.
        if (adapter == null) {
            if (orderList == null) {
                orderList = new ArrayList<>();
            }
            adapter = new OrderListAdapter(getActivity(), itemListener);
            adapter.setOrderList(orderList);
            // Status 8 sets tabType 1 and 7 sets 0; any other status leaves the adapter's default.
            if (8 == statusType) {
                adapter.tabType = 1;
            } else if (7 == statusType) {
                adapter.tabType = 0;
            }
            recyclerView.setAdapter(adapter);
        }
        // Replaces the whole list, as for a first page or a refresh; appendOrders below keeps the
        // existing rows and adds the next page.
        orderList.clear();
        orderList.addAll(orders);
        adapter.notifyDataSetChanged();
    }

    @Override
    public final void appendOrders(List<OutOrderList.OrderInfo> orders) {
        if (adapter == null) {
            if (orderList == null) {
                orderList = new ArrayList<>();
            }
            adapter = new OrderListAdapter(getActivity(), itemListener);
            adapter.setOrderList(orderList);
            if (8 == statusType) {
                adapter.tabType = 1;
            } else if (7 == statusType) {
                adapter.tabType = 0;
            }
            recyclerView.setAdapter(adapter);
        }
        orderList.addAll(orders);
        adapter.notifyDataSetChanged();
    }

    @Override
    public final void showReverseList(List<OutOrderList.EnableReverseInfo> orders) {
        // Same lazy setup as showOrders, but the adapter is given the reverse list instead of the
        // order list.
        if (adapter == null) {
            if (reverseList == null) {
                reverseList = new ArrayList<>();
            }
            adapter = new OrderListAdapter(getActivity(), itemListener);
            adapter.setReverseList(reverseList);
            recyclerView.setAdapter(adapter);
        }
        reverseList.clear();
        reverseList.addAll(orders);
        adapter.notifyDataSetChanged();
    }

    @Override
    public final void appendReverseList(List<OutOrderList.EnableReverseInfo> orders) {
        if (adapter == null) {
            if (reverseList == null) {
                reverseList = new ArrayList<>();
            }
            adapter = new OrderListAdapter(getActivity(), itemListener);
            adapter.setReverseList(reverseList);
            recyclerView.setAdapter(adapter);
        }
        reverseList.addAll(orders);
        adapter.notifyDataSetChanged();
    }

    @Override
    public final void onReceiptConfirmed(int position) {
        // Ignores stale positions: nothing happens without an adapter or when the position is
        // outside the list, e.g. position 5 in a list of 5.
        if (adapter != null && orderList != null && position >= 0 && orderList.size() > position) {
            // On the status-2 page a confirmed order no longer belongs, so its row is removed;
            // once the list is empty the first page is fetched again.
            if (statusType == 2) {
                orderList.remove(position);
                adapter.notifyDataSetChanged();
                if (orderList == null || orderList.isEmpty()) {
                    if (presenter != null) {
                        presenter.loadFirstPage();
                    }
                }
            } else {
                // On other pages the row stays, marked as no longer awaiting receipt confirmation
                // and as refundable, and only that one row is redrawn.
                OutOrderList.OrderInfo info = orderList.get(position);
                info.setConfirmReceipt(false);
                info.setRefund(true);
                adapter.notifyItemRangeChanged(position, 1);
            }
        }
    }

    @Override
    protected final void releaseViews() {
        // Pairs with the presenter creation and EventBus registration in onViewCreated.
        if (presenter != null) {
            presenter.destroy();
        }
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results trigger a reload; cancelled screens leave the list as it is.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 10:
                    // A filled invoice reloads this page, and the posted event lets any page whose
                    // statusType matches the event's orderStatus refresh too.
                    if (presenter != null) {
                        presenter.loadFirstPage();
                    }
                    //通知订单列表刷新
                    EventBus.getDefault().post(new OrderStatusHolder());
                    break;

                case 101:
                    // The detail screen reports a change through this extra; without it the list
                    // is left untouched.
                    if (data != null && data.getBooleanExtra("k_etail_status_change", false)) {
                        presenter.loadFirstPage();
                    }
                    break;
            }
        }
    }
}
