/*
 * Builds the label, share activity and unread count requests from SRequestFactory and sends all
 * three through one generic enqueue helper, which turns the network listener into a
 * ResultCallback. On success the parsed data is passed on. On failure the callback gets null, so
 * callers must treat null as "no data" rather than as an error object. The Context and presenter
 * arguments are accepted but not kept.
 */
package com.norberel.eat.home;

import android.content.Context;

import com.norberel.common.mvp.ResultCallback;
import com.norberel.common.network.IRequestListener;
import com.norberel.common.network.RequestResult;
import com.norberel.common.network.SRetrofit;
import com.norberel.common.network.Status;
import com.norberel.eat.global.net.SRequestFactory;
import com.norberel.eat.home.domain.HomePageLabel;
import com.norberel.eat.home.domain.OutShareActivityInfo;

import java.util.List;

import retrofit2.Call;

/**
 * Loads the home header data. Every call is queued under this instance's TAG, so destroy cancels
 * all calls it started.
 */
public final class HomeLabelModel implements HomePageContract.LabelModel {

    /**
     * Computed once at construction, so the same string is used both to queue calls and to cancel
     * them.
     */
    private final String TAG = toString();

    public HomeLabelModel(Context context) {
    }

    @Override
    public void accept(HomePageContract.HomePresenter presenter) {
    }

    @Override
    public void requestLabels(ResultCallback<List<HomePageLabel>> callback) {
        enqueue(SRequestFactory.createStore().getHomePageLabel(), callback);
    }

    @Override
    public void requestShareActivity(long storeId, ResultCallback<OutShareActivityInfo> callback) {
        enqueue(SRequestFactory.createStore().getShareActivityId(storeId), callback);
    }

    @Override
    public void requestUnreadCount(ResultCallback<Integer> callback) {
        enqueue(SRequestFactory.createPersonal().getUnreadMsg(), callback);
    }

    /**
     * Generic over the payload type T, so every request shares one success path and one failure
     * path. On failure the status and throwable are dropped, so a caller cannot tell a network
     * error from a server error.
     */
    private <T> void enqueue(Call<RequestResult<T>> call, final ResultCallback<T> callback) {
        SRetrofit.get().enqueue(TAG, call, new IRequestListener<T>() {
            @Override
            public void onSuccess(Call<RequestResult<T>> call, T data, Status status) {
                callback.onResult(data);
            }

            @Override
            public void onFailed(Call<RequestResult<T>> call, Status status, Throwable throwable) {
                callback.onResult(null);
            }
        });
    }

    @Override
    public void destroy() {
        SRetrofit.get().cancelCalls(TAG);
    }
}
