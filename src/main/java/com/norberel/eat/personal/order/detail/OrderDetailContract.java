/*
 * Defines the order-detail MVP contract. The presenter loads the detail, cancels with a chosen
 * reason and confirms receipt. The view receives the detail or an error status, loading show and
 * hide calls, and success callbacks.
 */
package com.norberel.eat.personal.order.detail;

import com.norberel.common.mvp.ResultCallback;
import com.norberel.common.network.Status;
import com.norberel.eat.personal.domain.OutOrderDetail;

/**
 * 订单详情
 */
public interface OrderDetailContract {
    interface Presenter extends com.norberel.common.mvp.Presenter<OrderDetailView> {

        /**
         * reasonIndex is a position in the order's cancelReasons list, not a reason id.
         */
        void cancelOrder(int reasonIndex);

        void loadOrderDetail();

        void confirmReceipt();
    }

    interface OrderDetailView extends ResultCallback<OrderDetailContract.Presenter> {

        void showOrderDetail(OutOrderDetail data);

        /**
         * Called both for a failed request and for a successful reply with no data.
         */
        void showLoadError(Status statusCode);

        void showLoading();

        void hideLoading();

        void onCancelSuccess();

        void onConfirmSuccess();
    }
}
