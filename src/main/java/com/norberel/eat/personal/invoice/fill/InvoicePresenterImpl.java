/*
 * Runs the invoice screen's two network calls, loading saved invoice details and saving a filled
 * request, and turns their outcomes into view calls. Every request is enqueued under this class's
 * simple name as a tag, so destroy() can cancel all pending ones at once. attachView must run
 * before create() or loadInvoice, because both call the view right away.
 */
package com.norberel.eat.personal.invoice.fill;

import android.app.Activity;

import com.norberel.common.network.IRequestListener;
import com.norberel.common.network.RequestResult;
import com.norberel.common.network.SRetrofit;
import com.norberel.common.network.Status;
import com.norberel.common.util.NetworkUtils;
import com.norberel.eat.R;
import com.norberel.eat.global.net.SRequestFactory;
import com.norberel.eat.personal.domain.InInvoiceFill;
import com.norberel.eat.personal.domain.OutInvoiceFill;

import retrofit2.Call;

public final class InvoicePresenterImpl implements InvoiceFillContract.InvoicePresenter {

    /**
     * The same tag is used to enqueue every call and to cancel them in destroy.
     */
    private final String TAG = getClass().getSimpleName();

    InvoiceFillContract.InvoiceView view;

    /**
     * Used only to check connectivity when a save fails.
     */
    Activity activity;
    public InvoicePresenterImpl(Activity activity) {
        this.activity = activity;
    }

    @Override
    public final void attachView(InvoiceFillContract.InvoiceView view) {
        this.view = view;
    }

    @Override
    public final void create() {
        loadInvoice();
    }

    @Override
    public final void destroy() {
        SRetrofit.get().cancelCalls(TAG);
    }

    @Override
    public final void loadInvoice() {
        view.showLoading();

        Call<RequestResult<OutInvoiceFill>> call = SRequestFactory.createPersonal().getInvoiceInfo();
        executeRequest(call, new IRequestListener() {
            @Override
            public final void onSuccess(Call call, Object result, Status status) {
                OutInvoiceFill data = (OutInvoiceFill) result;
                view.hideLoading();
                view.hideStateView();
                // A reply that is not a success is treated like a missing record: the form stays
                // unfilled and no error is shown.
                if (status.isSuccess()) {
                    view.showInvoice(data);
                } else {
                    view.showInvoice(null);
                }
            }

            @Override
            public final void onFailed(Call call, Status status, Throwable throwable) {
                // Load failures only hide the spinner and state view, so the user can still fill
                // the form by hand.
                view.hideLoading();
                view.hideStateView();
                view.showInvoice(null);
            }
        });
    }

    @Override
    public final void saveInvoice(InInvoiceFill request) {
        view.showLoading();

        executeRequest(SRequestFactory.createPersonal().saveInvoice(request), new IRequestListener() {

            @Override
            public final void onSuccess(Call call, Object result, Status status) {
                view.hideLoading();
                // Only a successful status reaches view.onSuccess, which lets the screen record
                // the save and close.
                if (status.isSuccess()) {
                    view.showToast(R.string.invoice_save_success);
                    view.onSuccess();
                } else {
                    view.showToast(R.string.invoice_save_error);
                }
            }

            @Override
            public final void onFailed(Call call, Status status, Throwable throwable) {
                view.hideLoading();
                // 先判断是否有网，如果有网的情况下服务器返回的数据不正确，需要显示该数据
                if (NetworkUtils.isNetworkConnected(activity)) {
                    view.showToast(status.getFirstMsg());
                } else {
                    view.showToast(R.string.nonet_tip);
                }
            }
        });

    }

    /**
     * Generic over the payload type, so both calls share the same tag and the same cancellation.
     */
    private <T> void executeRequest(Call<RequestResult<T>> call, IRequestListener listener) {
        SRetrofit.get().enqueue(TAG, call, listener);
    }
}
