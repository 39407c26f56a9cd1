/*
 * Defines the three roles of the search result screen. The presenter extends the product-list
 * presenter, typed with this view and model. The view receives its presenter through
 * ResultCallback. The model is a Consumer of the presenter that searches, adds to the cart and
 * cancels its work in destroy.
 */
package com.norberel.eat.store.search.result;

import com.norberel.common.mvp.Consumer;
import com.norberel.common.mvp.ResultCallback;
import com.norberel.common.network.Status;
import com.norberel.eat.global.request.CartProcessor;
import com.norberel.eat.store.domain.InAddCart;
import com.norberel.eat.store.domain.OutProductListData;
import com.norberel.eat.store.domain.ProductListChildData;
import com.norberel.eat.store.search.SearchParams;
import com.norberel.eat.store.search.display.ProductListContract;

import java.util.List;

public interface SearchResultContract {
    interface SearchPresenter extends ProductListContract.ProductListPresenter<SearchView, SearchModel> {
        /**
         * The presenter keeps this object and reads it on every load, so changes the caller makes
         * later affect the next request.
         */
        void setParams(SearchParams sp);

        void reload();

        void retry();
    }

    /**
     * onResult from ResultCallback is how the view is handed its presenter.
     */
    interface SearchView extends ResultCallback<SearchPresenter> {
        void showProducts(List<ProductListChildData> ls);

        void appendProducts(List<ProductListChildData> products);

        void showNetError(Status status);

        void showProgressDialog();

        void hideProgressDialog();

        void clearProducts();

        void hideNetError();

        void finishLoadMore();

        void showFilterBar();

        void hideFilterBar();

        void showNoResult();

        void hideNoResult();

        void showLoading();

        void hideLoading();

        void showFooter();

        void hideFooter();

        void showToast(String message);
    }

    interface SearchModel extends Consumer<SearchPresenter> {
        void search(SearchParams params, SearchModelCallback callback);

        void addToCart(InAddCart.AddCartItem item, CartProcessor.CartAddCallback callback);

        void destroy();

        /**
         * In SearchModelImpl, data is null whenever the request failed, so status decides how to
         * read it.
         */
        interface SearchModelCallback {
            void onResult(OutProductListData data, Status status);
        }
    }
}
