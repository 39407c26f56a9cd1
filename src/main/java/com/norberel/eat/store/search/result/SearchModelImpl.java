/*
 * Fetches search results and adds products to the cart for the search presenter. search reads the
 * page, page size, sort and keyword from SearchParams and queues a Retrofit call under a fixed
 * tag. It reports both outcomes through one callback, and destroy cancels everything queued under
 * that tag.
 */
package com.norberel.eat.store.search.result;

import com.norberel.common.network.IRequestListener;
import com.norberel.common.network.RequestResult;
import com.norberel.common.network.SRetrofit;
import com.norberel.common.network.Status;
import com.norberel.eat.global.net.SRequestFactory;
import com.norberel.eat.global.request.CartProcessor;
import com.norberel.eat.store.domain.InAddCart;
import com.norberel.eat.store.domain.OutProductListData;
import com.norberel.eat.store.search.SearchParams;

import retrofit2.Call;

public final class SearchModelImpl implements SearchResultContract.SearchModel {

    @Override
    public final void accept(SearchResultContract.SearchPresenter presenter) {
        // Nothing to do.
    }

    @Override
    public final void search(SearchParams params, final SearchModelCallback callback) {
        int currentPage = params.currentPage;
        int pageCount = params.pageCount;
        int searchModel = params.sort;
        String keyword = params.keyword;
        // The call takes its arguments in this order: keyword, sort, current page, page count.
        Call<RequestResult<OutProductListData>> request = SRequestFactory.createStore().getSearchResult(keyword, searchModel, currentPage, pageCount);

        IRequestListener listener = new IRequestListener() {
            @Override
            public final void onSuccess(Call call, Object response, Status status) {
                // The response is cast to OutProductListData, so the listener expects that type on
                // success.
                OutProductListData data = (OutProductListData) response;

                if (callback != null) {
                    callback.onResult(data, status);
                }
            }

            @Override
            public final void onFailed(Call call, Status status, Throwable t) {
                if (callback != null) {
                    // On failure the data passed on is always null, so callers must check the
                    // status first.
                    callback.onResult(null, status);
                }
            }
        };
        // destroy cancels by this same tag string, so the two strings must stay identical.
        SRetrofit.get().enqueue("SearchResultModelImpl", request, listener);

    }

    @Override
    public final void addToCart(InAddCart.AddCartItem addCartItem, CartProcessor.CartAddCallback callback) {
        // A new CartProcessor is made for each add; the callback goes straight to it.
        new CartProcessor().addCartItems(callback, addCartItem);
    }

    @Override
    public final void destroy() {
        SRetrofit.get().cancelCalls("SearchResultModelImpl");
    }
}
