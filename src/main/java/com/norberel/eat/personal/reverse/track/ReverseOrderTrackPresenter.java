/*
 * Track presenter for reverse orders. It reuses the result handling of OrderTrackPresenter but
 * loads the track from the reverse endpoint. It uses the orderId from the params passed to
 * setParams.
 */
package com.norberel.eat.personal.reverse.track;

import com.norberel.common.network.IRequestListener;
import com.norberel.common.network.RequestResult;
import com.norberel.common.network.SRetrofit;
import com.norberel.common.network.Status;
import com.norberel.eat.global.gotoo.InOrderTrackParams;
import com.norberel.eat.global.net.SRequestFactory;
import com.norberel.eat.personal.domain.OutReverseOrderTrack;
import com.norberel.eat.personal.order.track.OrderTrackPresenter;

import retrofit2.Call;

public final class ReverseOrderTrackPresenter extends OrderTrackPresenter {
    private InOrderTrackParams orderParams;

    @Override
    public void setParams(InOrderTrackParams params) {
        orderParams = params;
    }

    @Override
    public void loadTrack() {
        showLoadingView();
        Call<RequestResult<OutReverseOrderTrack>> call = SRequestFactory.createPersonal()
                .getReverseOrderTrack(orderParams.orderId);
        // Both callbacks go to onTrackResult. On failure, null data is passed along with the
        // status.
        SRetrofit.get().enqueue(call, new IRequestListener<OutReverseOrderTrack>() {
            @Override
            public void onSuccess(Call call, OutReverseOrderTrack data, Status status) {
                onTrackResult(data, status);
            }

            @Override
            public void onFailed(Call call, Status status, Throwable err) {
                onTrackResult(null, status);
            }
        });
    }
}
