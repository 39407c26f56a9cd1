/*
 * Loads one order's track from the network and reports it to the attached view. create starts the
 * first load. Each loadTrack shows the loading state, queues the request for params.orderId, and
 * sends both success and failure to onTrackResult, which hides the loading state and then calls
 * either showTrack or showError.
 */
package com.norberel.eat.personal.order.track;

import com.norberel.common.network.IRequestListener;
import com.norberel.common.network.RequestResult;
import com.norberel.common.network.SRetrofit;
import com.norberel.common.network.Status;
import com.norberel.eat.global.gotoo.InOrderTrackParams;
import com.norberel.eat.global.net.SRequestFactory;
import com.norberel.eat.personal.domain.OutOrderTrack;

import retrofit2.Call;

public class OrderTrackPresenter implements OrderTrackContract.Presenter {

    private OrderTrackContract.OrderTrackView view;

    private InOrderTrackParams params;

    @Override
    public final void attachView(OrderTrackContract.OrderTrackView view) {
        this.view = view;
    }

    @Override
    public void setParams(InOrderTrackParams params) {
        this.params = params;
    }

    @Override
    public final void create() {
        loadTrack();
    }

    @Override
    public void loadTrack() {
        showLoadingView();

        // params must already be set; the activity calls setParams before create.
        Call<RequestResult<OutOrderTrack>> request = SRequestFactory.createPersonal()
                .getOrderTrack(params.orderId);

        SRetrofit.get().enqueue(request, new IRequestListener() {
            @Override
            public final void onSuccess(Call call, Object result, Status status) {
                onTrackResult((OutOrderTrack)result, status);
            }

            @Override
            public final void onFailed(Call call, Status status, Throwable error) {
                // A failure passes a null result, so onTrackResult always takes the error branch
                // for it.
                onTrackResult(null, status);
            }
        });
    }

    protected final void onTrackResult(OutOrderTrack result, Status status) {
        if (view != null) {
            view.hideLoading();
        }
        // The track is shown only when the status reports success and a body arrived; a successful
        // status with a null result still goes to showError.
        if (status.isSuccess() && result != null) {
            view.showTrack(result);
        } else {
            view.showError(status);
        }
    }

    protected final void showLoadingView() {
        if (view != null) {
            view.showLoading();
        }
    }

    @Override
    public final void destroy() {

    }
}
