/*
 * MVP contract for the order-fill checkout screen: the presenter drives the view and asks the
 * model for network work, and the model reports back through the presenter's on...Result methods.
 * A typical round trip: reloadCheckout leads to queryCheckout on the model, the model answers with
 * onQueryResult, and the presenter calls showCheckout or showQueryError on the view.
 */
package com.norberel.eat.store.orderfill;

import com.norberel.common.mvp.Consumer;
import com.norberel.common.mvp.Presenter;
import com.norberel.common.mvp.ResultCallback;
import com.norberel.common.network.Status;
import com.norberel.eat.location.domain.UserAddr;
import com.norberel.eat.store.domain.InSaveDeliveryAddr;
import com.norberel.eat.store.domain.InSubmitOrder;
import com.norberel.eat.store.domain.OutSubmitOrderData;
import com.norberel.eat.store.domain.PaybillData;

import java.util.List;

public interface OrderFillContract {

    interface OrderFillPresenter extends Presenter.ModelBinding<OrderFillView, OrderFillModel> {
        void reloadCheckout();
        void onQueryResult(PaybillData paybill, Status status);
        /**
         * In the shown implementation, a true flag saves a null address id on the checkout instead
         * of selectedAddr's id.
         */
        void onAddressChanged(UserAddr selectedAddr, boolean clearAddress);
        void onSaveAddrResult(Status status);
        void resume();
        void onGoPayClick();
        void onSubmitResult(OutSubmitOrderData data, Status status);
        void onInvoiceClick();
        /**
         * Returns the address id the next checkout query will send; may be null.
         */
        Long getAddressBookId();
        void onCouponClick();
        void onDeliveryCouponClick();
        void setCreditsChosen(boolean isUseCredits);
        /**
         * The flag carries the requested state, not the outcome, so on failure the view can be set
         * back to its opposite.
         */
        void onCreditsResult(boolean isUserCredits, Status status);
    }

    interface OrderFillView extends ResultCallback<OrderFillPresenter> {
        void showLoading();
        void hideLoading();
        void showCheckout(PaybillData paybill);
        void setCreditsCheckedState(boolean checked);
        void showInvalidItems(List<PaybillData.CheckoutItem> items, Status status);
        void showExpDialog(List<PaybillData.CheckoutItem> items, boolean goBackImmediately);
        void showQueryError(Status status);
        void onSubmitSuccess();
    }

    /**
     * Async network layer. Every method answers through an OrderFillPresenter callback.
     */
    interface OrderFillModel extends Consumer<OrderFillPresenter> {
        void queryCheckout(long storeId, Long addrId);
        void queryOrderFoodCheckout(long storeId, Long addrId);
        void saveDeliveryAddr(InSaveDeliveryAddr inParams);
        void chooseCredits(long storeId, long checkoutId);
        void unchooseCredits(long storeId, long checkoutId);
        void submitOrder(long storeId, InSubmitOrder inParams);
    }
}
