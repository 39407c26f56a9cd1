/*
 * MVP contract for the order-list screen. The view renders paged orders or return lists and their
 * loading, refresh, empty and error states. The presenter loads the first or next page and
 * confirms receipt. The view's status type decides which list the presenter requests.
 */
package com.norberel.eat.personal.order.list;

import com.norberel.common.mvp.Presenter;
import com.norberel.common.mvp.ResultCallback;
import com.norberel.common.network.Status;
import com.norberel.eat.personal.domain.OutOrderList;

import java.util.List;

public interface OrderListContract {

    interface OrderListView extends ResultCallback<OrderListPresenter> {

        void showOrders(List<OutOrderList.OrderInfo> orderList);

        void appendOrders(List<OutOrderList.OrderInfo> orderList);

        void showReverseList(List<OutOrderList.EnableReverseInfo> reverseList);

        void appendReverseList(List<OutOrderList.EnableReverseInfo> reverseList);

        void showError(Status status);

        /**
         * Called only after the server accepts a confirm-receipt request; position is the value
         * given to confirmReceipt.
         */
        void onReceiptConfirmed(int position);

        /**
         * Read before every load; the implementation sends no request when it returns -1.
         */
        int getStatusType();

        void showLoading();

        void hideLoading();

        void finishRefresh();

        void hideEmptyView();

        void finishLoadMore();

        void showEmpty();

    }

    interface OrderListPresenter extends Presenter<OrderListView> {

        void refresh();

        void loadFirstPage();

        void loadNextPage();

        boolean hasMorePages();

        void reloadOrders();

        void confirmReceipt(long orderId, int position);

    }

}
