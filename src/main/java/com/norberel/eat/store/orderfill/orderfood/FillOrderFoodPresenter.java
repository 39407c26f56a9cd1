/*
 * Presenter for the food-order checkout. create reads the OrderStoreResult passed in, queries the
 * checkout for its store and order through the model, and records a page event. onQueryResult
 * turns the response into the shown checkout or into an error. On the first successful result
 * only, it also shows the expMessages dialog. The pay and invoice clicks need a loaded checkout
 * result.
 */
package com.norberel.eat.store.orderfill.orderfood;

import com.norberel.base.BaseActivity;
import com.norberel.common.network.Status;
import com.norberel.common.util.ToastUtils;
import com.norberel.eat.R;
import com.norberel.eat.global.HostConfig;
import com.norberel.eat.global.gotoo.StartModules;
import com.norberel.eat.personal.domain.InvoiceFillParams;
import com.norberel.eat.store.domain.PaybillData;
import com.norberel.eat.store.domain.PaybillOrderFoodData;
import com.norberel.eat.store.orderfill.CheckoutItemMapper;
import com.norberel.eat.store.orderfill.OrderFillPresenterImpl;
import com.norberel.eat.store.params.BaseResult.OrderStoreResult;

import java.util.List;

public final class FillOrderFoodPresenter extends OrderFillPresenterImpl {

    public FillOrderFoodPresenter(BaseActivity activity, OrderStoreResult result) {
        super(activity, result);
    }

    @Override
    public void create() {
        OrderStoreResult store = (OrderStoreResult) super.getStoreData();

        storeId = store.storeId;

        queryCheckout(store.storeId);

        trackEvent("RestOrderConfirmPage", String.valueOf(HostConfig.getCurrentStoreId()));
    }

    @Override
    public void queryCheckout(long storeId) {
        // Loading stays visible until onQueryResult calls hideLoading, which that method skips
        // when listView is null.
        showLoading();

        OrderStoreResult store = (OrderStoreResult) super.getStoreData();

        printLog(" queryOrderFoodCheckout , storeId = " + storeId + ", orderId = " + store.orderId);
        // The query uses the storeId argument, not the field.
        model.queryOrderFoodCheckout(storeId, store.orderId);
    }

    @Override
    public void onGoPayClick() {
        // Time on the page in whole seconds: 95400 ms since resumeTime gives 95, because integer
        // division drops the remainder; this is tracked even when nothing is submitted.
        trackEventWithParams("OrderConfirmLastTime", "Click",
                "Time", String.valueOf((System.currentTimeMillis() - resumeTime) / 1000));

        PaybillOrderFoodData oldPaybill = (PaybillOrderFoodData) super.getPaybillData();

        if (oldPaybill != null) {
            submitOrder();
        }
    }

    @Override
    public void onQueryResult(PaybillData data, Status status) {
        // Returning here, before hideLoading, leaves both the loading state and paybill as they
        // were.
        if (listView == null) {
            printLog(" setQueryCheckoutData mView is null ");
            return;
        }
        hideLoading();
        if (status.isSuccess() && data != null) {
            PaybillOrderFoodData foodData = (PaybillOrderFoodData) data;
            // splitData receives the raw status message before the data is stored or shown.
            foodData.splitData(status.message);

            paybill = foodData;

            listView.showCheckout(foodData);

            // first is cleared on the first successful result, so the expMessages dialog appears
            // at most once per presenter even if the query repeats.
            if (first) {
                first = false;
                if (storeData != null && !storeData.hasNoExpMessages()) {
                    List<PaybillData.CheckoutItem> list = CheckoutItemMapper.toCheckoutItems(storeData.expMessages, false);
                    listView.showExpDialog(list, false);
                }
            }
        } else {
            // On failure paybill takes whatever came back, possibly null, which makes
            // onInvoiceClick ignore clicks.
            paybill = data;
            listView.showQueryError(status);
        }
    }

    @Override
    public void onInvoiceClick() {
        if (paybill == null || paybill.orderId == null) {
            return;
        }
        // A need-pay amount of zero or less, such as 0 for a fully discounted order, shows a toast
        // instead of opening invoice entry.
        if (paybill.getFloatNeedPayPrice() <= 0) {
            ToastUtils.showToast(activity, R.string.invoice_pay_zero_error);
            return;
        }

        InvoiceFillParams invoiceParams = new InvoiceFillParams(paybill.orderId, 0, paybill.getNeedPayPrice(), false);

        StartModules.startInvoiceFill(activity, invoiceParams, 10);

        trackEvent("OrderFapiao", "Click");
    }
}
