/*
 * Model for the product detail screen. Each public method builds a store request through
 * SRequestFactory, queues it under one shared tag, and hands the outcome to the attached
 * presenter. On success the presenter gets the cast payload with its status. On failure it gets
 * null with the status, and the Throwable never reaches it. Results can only be shown after accept
 * has attached a presenter, because callbacks that find none drop them. destroy cancels everything
 * queued under the tag.
 */
package com.norberel.eat.store.detail;

import com.norberel.common.log.Logger;
import com.norberel.common.network.IRequestListener;
import com.norberel.common.network.RequestResult;
import com.norberel.common.network.SRetrofit;
import com.norberel.common.network.Status;
import com.norberel.eat.global.net.PubParamsHelper;
import com.norberel.eat.global.net.SRequestFactory;
import com.norberel.eat.store.detail.ProductDetailContract.ProductDetailModel;
import com.norberel.eat.store.detail.ProductDetailContract.ProductDetailPresenter;
import com.norberel.eat.store.domain.OutShare2CartCheck;
import com.norberel.eat.store.domain.ProductData;
import com.norberel.eat.store.domain.ProductDetail;

import retrofit2.Call;

/**
 * 商品详情界面逻辑处理类
 */
public final class ProductDetailModelImpl implements ProductDetailModel {
    /**
     * The model sends store requests and hands results to the attached ProductDetailPresenter.
     */
    ProductDetailPresenter presenter;
    /**
     * Every request is queued under this tag, which is the simple class name. destroy cancels by
     * this tag, so it reaches calls queued by any instance.
     */
    private final String mTag = this.getClass().getSimpleName();

    /**
     * Stores the presenter that every later callback reads. Passing null stops delivery but does
     * not cancel requests already queued.
     */
    @Override
    public final void accept(ProductDetailPresenter presenter){this.presenter = presenter;}


    /**
     * "拼单分享"检查
     */
    public final void checkShare(long storeId, long productId) {
        // Unlike the other requests, this one is built without per-store public params.
        Call<RequestResult<OutShare2CartCheck>> call = SRequestFactory.createStore().checkShareProduct(storeId, productId);

        enqueue(call, new IRequestListener() {
            @Override
            public void onSuccess(Call call, Object object, Status status) {
                // On success, the payload is cast straight to the expected type.
                OutShare2CartCheck check = (OutShare2CartCheck) object;
                // Results are dropped when no presenter is attached.
                if (presenter != null) {
                    presenter.showShareCheck(check, status);
                }
            }

            @Override
            public void onFailed(Call call, Status status, Throwable error) {
                if (presenter != null) {
                    // On failure, the presenter gets null data together with the status, so every
                    // show method must accept null.
                    presenter.showShareCheck((OutShare2CartCheck) null, status);
                }
            }
        });
    }

    /**
     * Sends every request through SRetrofit under mTag, which is what lets destroy cancel them.
     * The generic T only ties the call's result type, and the listener stays raw, which is why
     * each callback casts its payload.
     */
    private <T> void enqueue(Call<RequestResult<T>> call, IRequestListener listener) {
        SRetrofit.get().enqueue(mTag, call, listener);
    }

    /**
     * Logs under the simple class name, the same string used for mTag.
     */
    protected final void logDebug(String msg) {
        Logger.info(this.getClass().getSimpleName(), msg);
    }

    /**
     * 加载数据
     */
    public final void loadProductData(long storeId, long productId) {

        // The public params are copied for the given store, so the request carries that store
        // rather than the global one.
        Call<RequestResult<ProductData>> call = SRequestFactory.createStore(PubParamsHelper.copyPubParams(storeId)).getProductData(productId);

        enqueue(call, new IRequestListener() {
            @Override
            public void onSuccess(Call call, Object object, Status status) {
                // A null payload casts to null without error and is handed on as it is.
                ProductData productData = (ProductData) object;
                // String concatenation prints "null" for a missing payload instead of failing.
                logDebug(" getDetailData succ " + productData + "," + status);
                if (presenter != null) {
                    presenter.showProductData(productData, status);
                }
            }

            @Override
            public void onFailed(Call call, Status status, Throwable error) {
                // The Throwable is only logged here. The presenter sees the status alone.
                logDebug(" getDetailData failed " + status + "," + error);
                if (presenter != null) {
                    presenter.showProductData((ProductData) null, status);
                }
            }
        });

    }


    /**
     * 加载商品详情
     */
    public final void loadProductDetail(long storeId, long productId) {
        // Uses the same store-specific public params as loadProductData, but asks for the detail
        // content and reports through its own presenter callback.
        Call<RequestResult<ProductDetail>> call = SRequestFactory.createStore(PubParamsHelper.copyPubParams(storeId)).getProductDetailData(productId);

        // Unlike loadProductData, neither outcome is logged here.
        enqueue(call, new IRequestListener() {
            @Override
            public void onSuccess(Call call, Object object, Status status) {
                ProductDetail detailData = (ProductDetail) object;
                if (presenter != null) {
                    presenter.showProductDetail(detailData, status);
                }
            }

            @Override
            public void onFailed(Call call, Status status, Throwable error) {
                if (presenter != null) {
                    presenter.showProductDetail((ProductDetail) null, status);
                }
            }
        });


    }

    /**
     * 提醒我
     */
    public final void changeRemindStatus(long storeId, long productId, final int remindStatus, long timeInMillis) {

        // remindStatus and timeInMillis go to the server as given. No local state records the
        // remind status, so the presenter learns the result only from the status it receives.
        Call<RequestResult<Object>> call = SRequestFactory.createStore(PubParamsHelper.copyPubParams(storeId)).changeRemindStatus(productId, remindStatus, timeInMillis);

        enqueue(call, new IRequestListener() {
            @Override
            public void onSuccess(Call call, Object object, Status status) {
                // Success and failure both only report the status; the returned value is not used.
                if (presenter != null) {
                    presenter.showRemindStatus(status);
                }
            }

            @Override
            public void onFailed(Call call, Status status, Throwable error) {
                if (presenter != null) {
                    presenter.showRemindStatus(status);
                }

            }
        });

    }
    /**
     * Cancels pending calls so that no callbacks arrive after teardown.
     */
    public final void destroy(){
        SRetrofit.get().cancelCalls(mTag);
    }

}
