/*
 * Wraps the store service's seckill requests for tab info, a product page and a reminder change,
 * and enqueues each on SRetrofit under one shared tag. Each response goes to the given callback
 * with its status, and on failure the data argument is null. destroy cancels the calls still
 * queued under that tag, and SeckillPresenter calls it from its own destroy.
 */
package com.norberel.eat.store.seckill.impl;

import com.norberel.common.network.IRequestListener;
import com.norberel.common.network.RequestResult;
import com.norberel.common.network.SRetrofit;
import com.norberel.common.network.Status;
import com.norberel.eat.global.net.SRequestFactory;
import com.norberel.eat.store.domain.OutSeckillData;
import com.norberel.eat.store.seckill.contract.SeckillContract;

import retrofit2.Call;

public final class SeckillModel implements SeckillContract.SeckillModelContract {
    /**
     * accept does nothing, and the model keeps no reference to its presenter.
     */
    @Override
    final public void accept(SeckillContract.SeckillPresenterContract consumer) {
    }

    @Override
    final public void loadTabs(final SeckillContract.TabsCallback callback) {
        enqueue(SRequestFactory.createStore().getSeckillTabInfo(), new IRequestListener<OutSeckillData.Tabs>() {

            @Override
            public void onSuccess(Call<RequestResult<OutSeckillData.Tabs>> call, OutSeckillData.Tabs data, Status status) {
                // A null callback is tolerated, and the result is then dropped.
                if (callback != null) callback.onTabs(status, data);
            }

            @Override
            public void onFailed(Call<RequestResult<OutSeckillData.Tabs>> call, Status status, Throwable error) {
                // Failure passes null tabs with the status, which the presenter handles the same
                // way as an unsuccessful status.
                if (callback != null) callback.onTabs(status, null);
            }
        });
    }

    @Override
    final public void loadProducts(long skId, int pageIndex, final SeckillContract.ProductsCallback callback) {
        // pageIndex is sent as given, and the presenter starts it at 1.
        enqueue(SRequestFactory.createStore().getSeckillProducts(skId, pageIndex),
                new IRequestListener<OutSeckillData>() {

                    @Override
                    public void onSuccess(Call<RequestResult<OutSeckillData>> call, OutSeckillData data, Status status) {
                            if (callback != null) callback.onProducts(status, data);
                    }

                    @Override
                    public void onFailed(Call<RequestResult<OutSeckillData>> call, Status status, Throwable error) {
                        if (callback != null) callback.onProducts(status, null);
                    }
                });
    }

    @Override
    final public void changeRemind(long skId, long productId, int remindTime) {
        final SeckillContract.RemindCallback remindCallback = null;
        // changeRemindStatus takes the session id, then the remind time, then the product id,
        // which differs from the order of this method's parameters.
        enqueue(SRequestFactory.createStore().changeRemindStatus(skId, remindTime, productId), new IRequestListener<Object>() {
            @Override
            public void onSuccess(Call<RequestResult<Object>> call, Object data, Status status) {
                if (remindCallback != null) remindCallback.onRemindResult(status);
            }

            @Override
            public void onFailed(Call<RequestResult<Object>> call, Status status, Throwable error) {
                if (remindCallback != null) remindCallback.onRemindResult(status);
            }
        });
    }

    @Override
    final public void destroy() {
        // Cancels only calls enqueued through enqueue below, so this tag string must match the one
        // used there.
        SRetrofit.get().cancelCalls("SeckillModelImpl");
    }

    /**
     * The listener is taken as a raw type so that one helper serves requests with different result
     * types.
     */
    private static <T> void enqueue(Call<RequestResult<T>> call, IRequestListener listener) {
        SRetrofit.get().enqueue("SeckillModelImpl", call, listener);
    }
}
