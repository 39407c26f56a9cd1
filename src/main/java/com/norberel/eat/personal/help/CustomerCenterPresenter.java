/*
 * Fetches the customer-service store list and pushes it into the view. create shows loading and
 * enqueues the personal customer-service request, tagged with the class's simple name. On every
 * outcome it hides loading and then calls showStores, passing null when the status or the call
 * fails. destroy cancels the calls under the same tag.
 */
package com.norberel.eat.personal.help;

import android.app.Activity;

import com.norberel.common.network.IRequestListener;
import com.norberel.common.network.RequestResult;
import com.norberel.common.network.SRetrofit;
import com.norberel.common.network.Status;
import com.norberel.eat.global.net.SRequestFactory;
import com.norberel.eat.location.domain.OutStoreInfo;

import java.util.List;

import retrofit2.Call;

public final class CustomerCenterPresenter implements CustomerCenterContract.Presenter {

    /**
     * enqueue and cancelCalls share this tag, which lets destroy find the calls that create
     * started.
     */
    private final String TAG = getClass().getSimpleName();

    CustomerCenterContract.CustomerCenterView view;

    @Override
    public void attachView(CustomerCenterContract.CustomerCenterView view) {
        this.view = view;
    }

    private Activity activity;

    public CustomerCenterPresenter(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void create() {

        // attachView must run first, because view is null until then.
        view.showLoading();
        Call<RequestResult<List<OutStoreInfo>>> call = SRequestFactory.createPersonal().getCustomerService();
        SRetrofit.get().enqueue(TAG, call, new IRequestListener() {
            @Override
            public void onSuccess(Call call, Object content, Status status) {
                List<OutStoreInfo> list = (List<OutStoreInfo>) content;
                view.hideLoading();
                // A response that arrives but reports a non-success status is treated like a
                // failure, which hides the help bar.
                if (status.isSuccess()) {
                    view.showStores(list);
                } else {
                    view.showStores(null);
                }
            }

            @Override
            public void onFailed(Call call, Status status, Throwable t) {
                view.hideLoading();
                view.showStores(null);
            }
        });

    }

    @Override
    public void destroy() {
        SRetrofit.get().cancelCalls(TAG);
    }
}
