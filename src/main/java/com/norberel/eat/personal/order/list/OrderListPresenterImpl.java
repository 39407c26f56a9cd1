/*
 * Pages through order lists 20 items at a time for the attached view. fetchFirstPage and
 * fetchNextPage set the shared page and firstPage fields, read the view's status type and call
 * loadOrders. loadOrders sends type 6 to the return list, types 7 and 8 to invoice orders, and
 * every other type to the order list. Each callback uses firstPage to choose between replacing and
 * appending, and stores the pagination that hasMore reads. attachView must come before any load,
 * because the callbacks use view unchecked. create registers with EventBus and destroy unregisters
 * and cancels pending calls.
 */
package com.norberel.eat.personal.order.list;

import android.content.Context;
import android.text.TextUtils;

import com.norberel.common.log.Logger;
import com.norberel.common.network.IRequestListener;
import com.norberel.common.network.RequestResult;
import com.norberel.common.network.SRetrofit;
import com.norberel.common.network.Status;
import com.norberel.common.util.ToastUtils;
import com.norberel.eat.R;
import com.norberel.eat.global.event.InitResult;
import com.norberel.eat.global.net.SRequestFactory;
import com.norberel.eat.personal.domain.OutOrderList;
import com.norberel.eat.store.domain.MultiPage;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;

public final class OrderListPresenterImpl implements OrderListContract.OrderListPresenter {

    private static final String TAG = "OrderListPresenterImpl";

    /**
     * Set by attachView; the load methods and callbacks use it without a null check.
     */
    OrderListContract.OrderListView view;
    Context mContext;
    /**
     * One-based number of the last page requested; a failed next-page request rolls it back.
     */
    int page = 1;
    /**
     * Null until a successful response carries pagination, and hasMore returns true while it is
     * null.
     */
    MultiPage.MultiPageParams pagination;
    /**
     * Read when each callback runs, so it decides whether results replace the list or are
     * appended, and which indicator is finished.
     */
    boolean firstPage = true;

    public OrderListPresenterImpl(Context context) {
        mContext = context;
    }

    @Override
    public void attachView(OrderListContract.OrderListView view) {
        this.view = view;
    }

    @Override
    public void create() {
        // Required for eventPayStatusChange to receive events; destroy must undo it.
        EventBus.getDefault().register(this);
    }

    @Override
    public void destroy() {
        EventBus.getDefault().unregister(this);
        // Cancels every request sent through enqueueRequest, since all of them use TAG.
        SRetrofit.get().cancelCalls(TAG);
    }

    private void loadOrders(final int page, final int statusType, final boolean showLoading) {
        if (6 == statusType) {
            if (showLoading) {
                view.showLoading();
            }
            // The page size of 20 must match the 20 used in hasMore.
            enqueueRequest(SRequestFactory.createPersonal().getEnableReverseList(page, 20),
                    new IRequestListener<OutOrderList>() {
                        @Override
                        public void onSuccess(Call<RequestResult<OutOrderList>> call, OutOrderList content, Status status) {
                            view.hideEmptyView();
                            if (showLoading) {
                                view.hideLoading();
                            }

                            // The refresh or load-more indicator is finished before the status
                            // check, so this also happens on error responses.
                            if (firstPage) {
                                view.finishRefresh();
                            } else {
                                view.finishLoadMore();
                            }

                            // A null status counts as an error, so showError can receive null.
                            if (status == null || !status.isSuccess()) {
                                view.showError(status);
                                return;
                            }

                            if (content == null) {
                                view.showEmpty();
                                return;
                            }

                            List<OutOrderList.EnableReverseInfo> orderList = content.getReverseList();
                            // Pagination is stored before the empty check, so an empty page still
                            // updates the total used by hasMore.
                            pagination = content.getBasePagination();
                            if (orderList == null || orderList.isEmpty()) {
                                view.showEmpty();
                                return;
                            }

                            if (firstPage) {
                                view.showReverseList(orderList);
                            } else {
                                view.appendReverseList(orderList);
                            }
                        }

                        @Override
                        public void onFailed(Call<RequestResult<OutOrderList>> call, Status status, Throwable t) {
                            if (showLoading) {
                                view.hideLoading();
                            }
                            view.showError(status);
                            // Rolls back a failed next page so that a retry asks for it again. For
                            // example, page 3 fails, page drops to 2, and the next fetchNextPage
                            // requests 3. The value never falls below 1.
                            if (!firstPage) {
                                OrderListPresenterImpl.this.page--;
                                if (OrderListPresenterImpl.this.page <= 0) {
                                    OrderListPresenterImpl.this.page = 1;
                                }
                                view.finishLoadMore();
                            } else {
                                view.finishRefresh();
                            }
                        }

                    });
        } else if (7 == statusType) {
            // Status types 7 and 8 load invoice orders with type 0 and 1.
            loadInvoiceOrders(page, 0, showLoading);
        } else if (8 == statusType) {
            loadInvoiceOrders(page, 1, showLoading);
        } else {
            if (showLoading) {
                view.showLoading();
            }
            // Any other status type is passed straight to getOrderList as the filter.
            enqueueRequest(SRequestFactory.createPersonal().getOrderList(statusType, page, 20),
                    new IRequestListener<OutOrderList>() {
                        @Override
                        public void onSuccess(Call<RequestResult<OutOrderList>> call, OutOrderList content, Status status) {
                            if (showLoading) {
                                view.hideLoading();
                            }

                            view.hideEmptyView();
                            if (firstPage) {
                                view.finishRefresh();
                            } else {
                                view.finishLoadMore();
                                view.hideLoading();
                            }
                            if (status == null || !status.isSuccess()) {
                                view.showError(status);
                                return;
                            }

                            if (content == null) {
                                view.showEmpty();
                                return;
                            }
                            List<OutOrderList.OrderInfo> orderList = content.getOrderList();
                            pagination = content.getBasePagination();
                            if (orderList == null || orderList.isEmpty()) {
                                view.showEmpty();
                                return;
                            }
                            if (firstPage) {
                                view.showOrders(orderList);
                            } else {
                                view.appendOrders(orderList);
                            }
                        }

                        @Override
                        public void onFailed(Call<RequestResult<OutOrderList>> call, Status status, Throwable t) {
                            if (showLoading) {
                                view.hideLoading();
                            }
                            view.showError(status);
                            if (!firstPage) {
                                OrderListPresenterImpl.this.page--;
                                if (OrderListPresenterImpl.this.page <= 0) {
                                    OrderListPresenterImpl.this.page = 1;
                                }
                                view.finishLoadMore();
                            } else {
                                view.finishRefresh();
                            }
                        }
                    }
            );
        }

    }

    /**
     * Handles responses the same way as the order-list branch of loadOrders, but requests invoice
     * orders of the given type.
     */
    private void loadInvoiceOrders(final int page, final int type, final boolean showLoading) {
        if (showLoading) {
            view.showLoading();
        }
        enqueueRequest(SRequestFactory.createPersonal().getInvoiceOrderList(page, 20, type),
                new IRequestListener<OutOrderList>() {
                    @Override
                    public void onSuccess(Call<RequestResult<OutOrderList>> call, OutOrderList content, Status status) {
                        if (showLoading) {
                            view.hideLoading();
                        }

                        view.hideEmptyView();
                        if (firstPage) {
                            view.finishRefresh();
                        } else {
                            view.finishLoadMore();
                            view.hideLoading();
                        }
                        if (status == null || !status.isSuccess()) {
                            view.showError(status);
                            return;
                        }

                        if (content == null) {
                            view.showEmpty();
                            return;
                        }

                        List<OutOrderList.OrderInfo> orderList = content.getOrderList();
                        pagination = content.getBasePagination();
                        if (orderList == null || orderList.isEmpty()) {
                            view.showEmpty();
                            return;
                        }
                        if (firstPage) {
                            view.showOrders(orderList);
                        } else {
                            view.appendOrders(orderList);
                        }
                    }

                    @Override
                    public void onFailed(Call<RequestResult<OutOrderList>> call, Status status, Throwable t) {
                        if (showLoading) {
                            view.hideLoading();
                        }
                        view.showError(status);
                        if (!firstPage) {
                            OrderListPresenterImpl.this.page--;
                            if (OrderListPresenterImpl.this.page <= 0) {
                                OrderListPresenterImpl.this.page = 1;
                            }
                            view.finishLoadMore();
                        } else {
                            view.finishRefresh();
                        }
                    }
                }
        );
    }

    @Override
    public void reloadOrders() {
        if (firstPage) {
            fetchFirstPage(true);
        } else {
            fetchNextPage(true);
        }
    }

    private void fetchNextPage(boolean showLoading) {
        // Checks the current page before incrementing: with a total of 45, page 2 allows loading
        // page 3.
        if (hasMore(page)) {
            firstPage = false;
            int statusType = view.getStatusType();
            // A status type of -1 sends no request.
            if (statusType != -1) {
                loadOrders(++page, statusType, showLoading);
            }
        } else {
            view.finishLoadMore();
        }
    }

    @Override
    public void refresh() {
        // Pull-to-refresh path: the loading view stays hidden, and the callback ends the refresh
        // indicator through finishRefresh.
        fetchFirstPage(false);
    }

    @Override
    public void loadFirstPage() {
        fetchFirstPage(true);
    }

    private void fetchFirstPage(boolean showLoading) {
        // Paging state is reset before the request, so the callback treats the result as a
        // replacement.
        firstPage = true;
        page = 1;
        int statusType = view.getStatusType();
        if (statusType != -1) {
            loadOrders(1, statusType, showLoading);
        }
    }

    @Override
    public void loadNextPage() {
        fetchNextPage(false);
    }

    @Override
    public boolean hasMorePages() {
        return hasMore(page);
    }

    private boolean hasMore(int currentPage) {
        // Returns true when no pagination has been received yet. With a total of 45, page 2 gives
        // 40 < 45 (more pages) and page 3 gives 60 < 45 (none).
        return pagination == null || (currentPage * 20 < pagination.getTotalCount());
    }

    @Override
    public void confirmReceipt(final long orderId, final int position) {
        // On success, the view gets the row position and a success toast. Otherwise the toast
        // shows the server's first message, or the fallback failure string when that message is
        // empty.
        view.showLoading();
        enqueueRequest(
                SRequestFactory.createPersonal().confirmReceipt(orderId),
                new IRequestListener<Object>() {
                    @Override
                    public void onSuccess(Call<RequestResult<Object>> call, Object content, Status status) {
                        view.hideLoading();

                        if (status.isSuccess()) {
                            view.onReceiptConfirmed(position);
                            ToastUtils.showToast(mContext, R.string.confirm_receipt_succ);
                        } else {
                            String msg = status.getFirstMsg();
                            if (TextUtils.isEmpty(msg)) {
                                msg = mContext.getString(R.string.confirm_receipt_failed);
                            }
                            ToastUtils.showToast(mContext, msg);
                        }
                    }

                    @Override
                    public void onFailed(Call<RequestResult<Object>> call, Status status, Throwable t) {
                        view.hideLoading();

                        String msg = status.getFirstMsg();
                        if (TextUtils.isEmpty(msg)) {
                            msg = mContext.getString(R.string.confirm_receipt_failed);
                        }
                        ToastUtils.showToast(mContext, msg);
                    }
                }
        );
    }

    /**
     * EventBus subscriber, active between create and destroy. When status type is 5 or 0 and
     * event.sdkSucc is true, it reloads the first page without the loading view. It does nothing
     * until a view is attached.
     */
    @Subscribe
    public void eventPayStatusChange(InitResult event) {
        if (view != null) {
            int statusType = view.getStatusType();
            Logger.info(getClass().getSimpleName(), " eventPayStatusChange event = " + event + ", type = " + statusType);
            if ((statusType == 5 || statusType == 0) && event.sdkSucc) {
                fetchFirstPage(false);
            }
        }
    }

    /**
     * Sends every call under TAG so destroy can cancel them together; the listener is passed
     * without its type parameter.
     */
    private static <T> void enqueueRequest(Call<RequestResult<T>> call, IRequestListener listener) {
        SRetrofit.get().enqueue(TAG, call, listener);
    }
}
