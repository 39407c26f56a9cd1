/*
 * Drives paged loading of either a promotion's products or a category's products, chosen on each
 * load by params.isPromo(), and reports the outcome to the view. First-page loads reset pageIndex
 * to 1 and replace the list. Next-page loads advance pageIndex before the request, roll it back on
 * failure and append on success. The reloading flag records which kind of load started last so
 * that retry repeats it. The pagination from the latest successful response decides whether
 * further pages may load.
 */
package com.norberel.eat.store.productlist;

import android.content.Context;

import com.norberel.common.analytics.Analytics;
import com.norberel.common.network.Message;
import com.norberel.common.network.Status;
import com.norberel.common.util.ToastUtils;
import com.norberel.eat.EatApplication;
import com.norberel.eat.R;
import com.norberel.eat.global.net.MessageHelper;
import com.norberel.eat.global.request.CartProcessor;
import com.norberel.eat.store.domain.InAddCart;
import com.norberel.eat.store.domain.MultiPage;
import com.norberel.eat.store.domain.OutAddCartData;
import com.norberel.eat.store.domain.OutProductListData;
import com.norberel.eat.store.domain.OutPromoProductList;
import com.norberel.eat.store.domain.ProductListChildData;
import com.norberel.eat.store.domain.ProductListParams;

import java.util.List;

public final class ProductListPresenterImpl implements ProductListContract.ProductListPresenter {
    /**
     * Stays null until a first page returns a non-empty list. While it is null, isCanLoadMore is
     * false.
     */
    MultiPage.MultiPageParams pagination;
    /**
     * The last page requested. It starts at 1 and is advanced before a next-page request is sent.
     */
    int pageIndex;
    Context mContext;
    ProductListContract.ProductListView view;
    private ProductListContract.ProductListModel model;
    private ProductListParams params;
    /**
     * True when the most recent load was a first-page load. It starts true, so a retry before any
     * load reloads page one.
     */
    private boolean reloading;

    @Override
    public final void attachView(ProductListContract.ProductListView view) {
        this.view = view;
    }

    @Override
    public final void setModel(ProductListContract.ProductListModel model) {
        this.model = model;
    }

    public ProductListPresenterImpl(Context context) {
        pageIndex = 1;
        reloading = true;
        this.mContext = context;
    }

    @Override
    public final void setParams(ProductListParams params) {
        this.params = params;
    }

    @Override
    public final void create() {
        // refreshList calls back into reload, so the initial load starts here. One flag,
        // isShowHeader, drives both the header and the cart visibility.
        view.refreshList();
        view.setHeaderVisible(params.isShowHeader(), params.isShowHeader());
    }

    @Override
    public final void reload() {
        loadFirstPage(true);
    }

    /**
     * Same as reload but without the loading dialog.
     */
    @Override
    public final void refreshProducts() {
        loadFirstPage(false);
    }

    private void loadFirstPage(final boolean withLoading) {
        pageIndex = 1;
        if (params.isPromo()) {
            // The flag is set before the model check, so retry targets page one even if this load
            // returns early.
            reloading = true;

            if (model == null) {
                return;
            }
            if (withLoading) {
                view.showLoading();
            }

            long promoId = params.getActivityId();

            model.loadPromoProducts(promoId, pageIndex, new ProductListContract.ProductListModel.PromoListCallback() {
                @Override
                public final void onResult(OutPromoProductList requestResult, Status status) {
                    if (withLoading) {
                        view.hideLoading();
                    }
                    List<ProductListChildData> productList = null;
                    MultiPage.MultiPageParams resultPagination = null;
                    // A null result, which the model sends on failure, leaves the list null and
                    // falls through to showStatus.
                    if (requestResult != null) {
                        view.showPromoTags(requestResult.getMultiStepTagList());
                        view.showPromoTitle(requestResult.getPromoTypeStr());
                        resultPagination = requestResult.getBasePagination();
                        productList = requestResult.getProductStoreList();
                    }
                    // Called on every outcome so the child's refresh indicator always stops.
                    view.finishRefresh();

                    boolean success = status.isSuccess();
                    // A success with an empty list also goes to showStatus, and pagination keeps
                    // its previous value in that case.
                    if (success && productList != null && !productList.isEmpty()) {
                        trackEvent("PageScroll",
                                "GoodsList",
                                "Screen",
                                String.valueOf(pageIndex));
                        pagination = resultPagination;
                        view.setProducts(productList);
                    } else {
                        view.showStatus(status);
                    }
                }
            });
        } else {
            long categoryId = params.getCategoryId();
            int sort = params.getSearchSort();

            reloading = true;

            if (model == null) {
                return;
            }

            if (withLoading) {
                view.showLoading();
            }
            view.hideEmptyState();

            // The category branch hides any empty state before requesting; the promo branch leaves
            // it to the response.
            model.loadProducts(categoryId, sort, pageIndex, new ProductListContract.ProductListModel.ProductListCallback() {
                @Override
                public final void onResult(OutProductListData result, Status status) {
                    if (withLoading) {
                        view.hideLoading();
                    }

                    List<ProductListChildData> productList = null;
                    MultiPage.MultiPageParams resultPagination = null;

                    if (result != null) {
                        resultPagination = result.getBasePagination();
                        productList = result.getList();
                    }

                    view.finishRefresh();

                    boolean success = status.isSuccess();
                    if (success && productList != null && !productList.isEmpty()) {
                        trackEvent("PageScroll",
                                "GoodsList",
                                "Screen",
                                String.valueOf(pageIndex));
                        pagination = resultPagination;
                        view.setProducts(productList);
                    } else {
                        view.showStatus(status);
                    }
                }
            });
        }
    }

    private void loadNextPage(final boolean withLoading) {
        if (params.isPromo()) {
            // Returns without a request when no further page is known. finishLoadMore is still
            // called so the child stops its spinner.
            if (!isCanLoadMore()) {
                view.finishLoadMore();
                return;
            }

            // The flag switches to next-page only after the paging check passes. A blocked
            // load-more therefore leaves retry aimed at page one.
            reloading = false;

            long promoId = params.getActivityId();

            if (model == null) {
                return;
            }
            if (withLoading) {
                view.showLoading();
            }

            // The pre-increment stores the new page before the response arrives, so 1 becomes 2
            // for this request.
            model.loadPromoProducts(promoId, ++pageIndex, new ProductListContract.ProductListModel.PromoListCallback() {
                @Override
                public final void onResult(OutPromoProductList requestResult, Status status) {
                    if (withLoading) {
                        view.hideLoading();
                    }
                    List<ProductListChildData> productList = null;
                    MultiPage.MultiPageParams resultPagination = null;
                    if (requestResult != null) {
                        resultPagination = requestResult.getBasePagination();
                        productList = requestResult.getProductStoreList();
                    }

                    view.finishLoadMore();

                    boolean success = status.isSuccess();
                    if (success) {
                        trackEvent("PageScroll",
                                "GoodsList",
                                "Screen",
                                String.valueOf(pageIndex));
                        pagination = resultPagination;
                        view.appendProducts(productList);
                    } else {
                        // Rolls back the advance so that retry asks for the same page again. For
                        // example, a failed request for page 3 resets pageIndex to 2, and retry
                        // increments it back to 3. The value is kept from going below 0.
                        pageIndex--;
                        if (pageIndex < 0) {
                            pageIndex = 0;
                        }
                        view.showServerBusy();
                    }
                }
            });
        } else {
            long categoryId = params.getCategoryId();
            int sort = params.getSearchSort();

            // A category id of -1 stops load-more with a toast, before the paging check and before
            // reloading is changed.
            if (categoryId == -1) {
                ToastUtils.showToast(mContext, mContext.getString(R.string.server_busy_please_retry));
                return;
            }
            if (!isCanLoadMore()) {
                view.finishLoadMore();
                return;
            }

            if (model == null) {
                return;
            }

            if (withLoading) {
                view.showLoading();
            }

            reloading = false;

            model.loadProducts(categoryId, sort, ++pageIndex, new ProductListContract.ProductListModel.ProductListCallback() {
                @Override
                public final void onResult(OutProductListData result, Status status) {
                    if (withLoading) {
                        view.hideLoading();
                    }

                    List<ProductListChildData> productList = null;
                    MultiPage.MultiPageParams resultPagination = null;

                    if (result != null) {
                        resultPagination = result.getBasePagination();
                        productList = result.getList();
                    }

                    view.finishLoadMore();

                    boolean success = status.isSuccess();
                    if (success) {
                        trackEvent("PageScroll",
                                "GoodsList",
                                "Screen",
                                String.valueOf(pageIndex));
                        pagination = resultPagination;
                        view.appendProducts(productList);
                    } else {
                        pageIndex--;
                        if (pageIndex < 0) {
                            pageIndex = 0;
                        }
                        view.showServerBusy();
                    }
                }
            });
        }
    }

    @Override
    public final boolean isCanLoadMore() {
        // Needs both a stored pagination and that pagination's own permission to load more.
        return pagination != null && pagination.isCanLoadMore() ? true : false;
    }

    @Override
    public final void retry() {
        // Hides the empty state first, then repeats the last kind of load with the loading dialog.
        view.hideEmptyState();
        if (reloading) {
            loadFirstPage(true);
        } else {
            loadNextPage(true);
        }
    }

    @Override
    public final void loadMoreProducts() {
        // The load-more path runs without the loading dialog.
        loadNextPage(false);
    }

    @Override
    public final void addToCart(final InAddCart.AddCartItem productData,
                                final com.norberel.eat.store.search.display.ProductListContract.AddCartCallback callback) {
        view.showLoading();
        model.addToCart(productData, new CartProcessor.CartAddCallback() {
            @Override
            public final void onResult(OutAddCartData result, Status status) {
                view.hideLoading();

                // Counts as added only when the status succeeds, a result is present and the
                // status carries no message. Only then is the app-wide cart count updated and the
                // cart animation triggered.
                if (status.isSuccess() && result != null && status.isMessageEmpty()) {
                    EatApplication.getInstance().appGlobal.cartCount = result.cartItemCount;

                    if (callback != null) {
                        callback.onCartAnimationReady();
                    }
                } else {
                    // Looks for an error message tied to this product's id. If none is found, the
                    // generic add-to-cart failure text is shown.
                    Message expMessage = OutAddCartData.getExpMessage(status.message, String.valueOf(productData.productId));
                    String message = mContext.getString(R.string.addscart_failed);
                    if (expMessage != null) {
                        message = MessageHelper.convertMessage(expMessage);
                    }
                    view.showToast(message);
                }
            }
        });
    }

    @Override
    public final void destroy() {
        // Cancels the model's requests and drops the model. Later first-page and next-page loads
        // then return at their model null checks.
        if (model != null) {
            model.destroy();
            model = null;
        }
    }

    final void trackEvent(String event, String products, String screen, String categoryName) {
        Analytics.onEventWithKeyValue(mContext, event, products, screen, categoryName);
    }
}
