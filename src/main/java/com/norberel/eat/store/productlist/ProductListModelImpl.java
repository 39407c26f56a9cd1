/*
 * Issues the product-list network requests for the presenter. Category pages and promotion pages
 * are built as Retrofit calls from the store service and enqueued under one fixed tag, so destroy
 * can cancel them together. Each listener relays the outcome to the caller's callback, with null
 * data on failure alongside the Status. Adding to cart is delegated to a new CartProcessor.
 */
package com.norberel.eat.store.productlist;

import com.norberel.common.log.Logger;
import com.norberel.common.network.IRequestListener;
import com.norberel.common.network.RequestResult;
import com.norberel.common.network.SRetrofit;
import com.norberel.common.network.Status;
import com.norberel.eat.global.net.SRequestFactory;
import com.norberel.eat.global.request.CartProcessor;
import com.norberel.eat.store.domain.InAddCart;
import com.norberel.eat.store.domain.MultiPage;
import com.norberel.eat.store.domain.OutProductListData;
import com.norberel.eat.store.domain.OutPromoProductList;

import retrofit2.Call;

public final class ProductListModelImpl implements ProductListContract.ProductListModel {
    /**
     * Holds the page number and page size for category requests; both are overwritten on every
     * loadProducts call.
     */
    private MultiPage.MultiPageParams pagingParams;

    /**
     * No-op: the model keeps no reference to the presenter.
     */
    @Override
    public final void accept(ProductListContract.ProductListPresenter presenter) {
    }

    public ProductListModelImpl() {
        pagingParams = MultiPage.MultiPageParams.newInstance();
    }

    @Override
    public final void loadProducts(long categoryId, int sort, int pageNum, final ProductListCallback callback) {
        // Negative pages map to 1, for example -3 becomes 1. A page of 0 passes through unchanged.
        if (pageNum < 0) {
            pageNum = 1;
        }
        if (pagingParams == null) {
            pagingParams = MultiPage.MultiPageParams.newInstance();
        }
        pagingParams.setCurrentPage(pageNum);
        // The page size is fixed at 20, the same size the promotion request passes literally.
        pagingParams.setPageCount(20);

        int currentPage = pagingParams.getCurrentPage();
        int pageSize = pagingParams.getPageCount();

        Call<RequestResult<OutProductListData>> call = SRequestFactory.createStore().getProductList(categoryId, sort, currentPage, pageSize);

        enqueueRequest(call, new IRequestListener<OutProductListData>() {
            @Override
            public final void onSuccess(Call<RequestResult<OutProductListData>> call, OutProductListData outProductListData, Status status) {
                Logger.logWithCaller("ProductListModelImpl", status.isSuccess());
                // A null callback silently drops the result.
                if (callback != null) {
                    callback.onResult(outProductListData, status);
                }
            }

            @Override
            public final void onFailed(Call<RequestResult<OutProductListData>> call, Status status, Throwable throwable) {
                Logger.logWithCaller("ProductListModelImpl", status.isSuccess());
                if (callback != null) {
                    // On failure the data is null. The presenter then treats the list as missing
                    // and shows the status or a busy toast.
                    callback.onResult(null, status);
                }
            }
        });
    }

    @Override
    public final void loadPromoProducts(long promoId, int pageNum, final PromoListCallback callback) {
        // Unlike loadProducts, the page number is sent as given, with no clamping.
        Call<RequestResult<OutPromoProductList>> call = SRequestFactory.createStore().getPromoProductList(promoId, pageNum, 20);

        enqueueRequest(call, new IRequestListener<OutPromoProductList>() {
            @Override
            public final void onSuccess(Call<RequestResult<OutPromoProductList>> call, OutPromoProductList outPromoProductList, Status status) {
                Logger.logWithCaller("ProductListModelImpl", status.isSuccess());
                if (callback != null) {
                    callback.onResult(outPromoProductList, status);
                }
            }

            @Override
            public final void onFailed(Call<RequestResult<OutPromoProductList>> call, Status status, Throwable throwable) {
                Logger.logWithCaller("ProductListModelImpl", status.isSuccess());
                if (callback != null) {
                    callback.onResult(null, status);
                }
            }
        });
    }

    @Override
    public final void addToCart(InAddCart.AddCartItem productData, CartProcessor.CartAddCallback callback) {
        new CartProcessor().addCartItems(callback, productData);
    }

    private static <T> void enqueueRequest(Call<RequestResult<T>> call, IRequestListener<T> listener) {
        // The tag is a constant string, so cancelCalls in destroy targets requests started by any
        // instance of this class.
        SRetrofit.get().enqueue("ProductListModelImpl", call, listener);
    }

    @Override
    public final void destroy() {
        SRetrofit.get().cancelCalls("ProductListModelImpl");
    }
}
