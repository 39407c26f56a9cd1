/*
 * Loads the checked payment result of a non-cash order and passes it to the pay-result view.
 * setOrder must run before loadNoCashResult, which shows loading and sends the request under this
 * presenter's tag. The listener always hides loading, then either shows the data or shows an error
 * and sends the status code to analytics. destroy cancels pending requests by tag.
 */
package com.norberel.eat.store.pay;

import android.content.Context;

import com.norberel.common.analytics.Analytics;
import com.norberel.common.log.Logger;
import com.norberel.common.network.IRequestListener;
import com.norberel.common.network.RequestResult;
import com.norberel.common.network.SRetrofit;
import com.norberel.common.network.Status;
import com.norberel.eat.global.net.SRequestFactory;
import com.norberel.eat.store.domain.OutCheckPayData;

import retrofit2.Call;

public final class PayResultPresenterImpl implements PayResultContract.PayResultPresenter {
    private final String mTag;

    private long orderId;

    /**
     * Nullable; the shown code only logs it.
     */
    private Integer orderType;

    private PayResultContract.PayResultView view;

    private Context mContext;

    public PayResultPresenterImpl(Context context) {
        mTag = getClass().getSimpleName();
        mContext = context;
    }

    @Override
    public void attachView(PayResultContract.PayResultView view) {
        this.view = view;
    }

    @Override
    public void create() {
    }

    @Override
    public void destroy() {
        SRetrofit.get().cancelCalls(mTag);
    }

    @Override
    public void setOrder(long orderId, Integer orderType) {
        this.orderId = orderId;
        this.orderType = orderType;
    }

    @Override
    public void loadNoCashResult() {
        Logger.info(getClass().getSimpleName(), " getNoCashResult() orderType = " + orderType);
        view.showLoading();
        // orderId stays 0 if setOrder was not called first.
        Call<RequestResult<OutCheckPayData>> request = SRequestFactory.createPay().noCashOrder(orderId);
        enqueue(request);
    }

    private void enqueue(Call<RequestResult<OutCheckPayData>> request) {
        IRequestListener<OutCheckPayData> requestListener = new IRequestListener<OutCheckPayData>() {

            @Override
            public void onSuccess(Call<RequestResult<OutCheckPayData>> call, OutCheckPayData data, Status status) {

                view.hideLoading();
                // A response counts as a result only with a successful status and non-null data;
                // otherwise the status code goes to analytics as text, so code 500 is sent as
                // "500".
                if (status.isSuccess() && data != null) {
                    view.showResult(data);
                } else {
                    view.showError();
                    String value = String.valueOf(status.code);
                    Analytics.onEventWithKeyValue(mContext, "PayResultPage", "Error", "ErrorCode", value);
                }

            }

            @Override
            public void onFailed(Call<RequestResult<OutCheckPayData>> call, Status status, Throwable appException) {
                view.hideLoading();
                // data is null here, so every failure takes the error path and reports its status
                // code.
                OutCheckPayData data = null;
                if (status.isSuccess() && data != null) {
                    view.showResult(data);
                } else {
                    view.showError();
                    String value = String.valueOf(status.code);
                    Analytics.onEventWithKeyValue(mContext, "PayResultPage", "Error", "ErrorCode", value);
                }
            }

        };
        // The tag lets destroy cancel this request if the screen closes first.
        SRetrofit.get().enqueue(mTag, request, requestListener);
    }

}
