/*
 * Defines how the product list view and its presenter talk. The presenter refreshes, pages and
 * adds to cart, and reports that a cart animation can start through AddCartCallback. The view
 * receives pages of products, either replacing its list or appending to it.
 */
package com.norberel.eat.store.search.display;

import com.norberel.common.mvp.Presenter;
import com.norberel.common.mvp.ResultCallback;
import com.norberel.eat.store.domain.InAddCart;
import com.norberel.eat.store.domain.ProductListChildData;

import java.util.List;

public interface ProductListContract {

    interface AddCartCallback {
        void onCartAnimationReady();
    }

    interface ProductListPresenter<V, M> extends Presenter.ModelBinding<V, M> {
        void addToCart(InAddCart.AddCartItem item, AddCartCallback callback);

        void refreshProducts();

        void loadMoreProducts();

        /**
         * Checked on each load-more to decide whether the end-of-list tip is shown.
         */
        boolean isCanLoadMore();
    }

    interface ProductListView<P> extends ResultCallback<P> {
        public void setProducts(List<ProductListChildData> datas);

        public void appendProducts(List<ProductListChildData> datas);
    }
}
