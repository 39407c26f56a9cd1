package com.norberel.eat.store.productlist;

import com.norberel.common.mvp.Consumer;
import com.norberel.common.network.Status;
import com.norberel.eat.global.request.CartProcessor;
import com.norberel.eat.store.domain.InAddCart;
import com.norberel.eat.store.domain.OutProductListData;
import com.norberel.eat.store.domain.OutPromoProductList;
import com.norberel.eat.store.domain.ProductListParams;

/**
 * Declares the model, view and presenter roles for a product list screen. The presenter asks the
 * model for paged category or promotion products and pushes the results and their Status into the
 * view. Each model request reports back through its own callback, which carries the response data
 * together with a Status.
 */
public interface ProductListContract {
    interface ProductListModel extends Consumer<ProductListPresenter> {
        void loadProducts(long categoryId, int sort, int pageNum, ProductListCallback callback);

        void loadPromoProducts(long promoId, int pageNum, PromoListCallback callback);

        void addToCart(InAddCart.AddCartItem productData, CartProcessor.CartAddCallback callback);

        /**
         * The implementation in this package cancels its tagged in-flight requests here; the
         * presenter calls it from its own destroy.
         */
        void destroy();


        interface PromoListCallback {

            /**
             * The implementation passes null data when the request fails, so receivers must handle
             * a null list object.
             */
            void onResult(OutPromoProductList outPromoProductList, Status status);
        }

        interface ProductListCallback {

            void onResult(OutProductListData outProductList, Status status);
        }
    }

    interface ProductListView extends com.norberel.eat.store.search.display.ProductListContract.ProductListView<ProductListPresenter> {

        void showStatus(Status status);

        void showPromoTags(String promoTags);

        void showPromoTitle(String typeStr);

        void setHeaderVisible(boolean headerVisible, boolean cartVisible);

        void showLoading();

        void hideLoading();

        void hideEmptyState();

        void finishLoadMore();

        void finishRefresh();

        void refreshList();

        void showServerBusy();

        void showToast(String message);

    }

    interface ProductListPresenter extends com.norberel.eat.store.search.display.ProductListContract.ProductListPresenter<ProductListView, ProductListModel> {

        /**
         * Repeats whichever kind of load, first page or next page, was started last.
         */
        void retry();

        /**
         * Restarts from page one with the loading dialog shown.
         */
        void reload();

        /**
         * Must be called before create or any load, because those read the params without a null
         * check.
         */
        void setParams(ProductListParams params);

    }
}
