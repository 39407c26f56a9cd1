/*
 * Runs the search result screen. It asks the model for pages of products using the SearchParams
 * given through setParams and tells the SearchView what to show. reload loads the first page with
 * a progress dialog, refreshProducts reloads page 1 and clears the list when the result arrives,
 * and loadMoreProducts fetches the next page while the pagination allows it. retry repeats the
 * first-page load or the next-page load, chosen by currentPage. attachView, setModel and setParams
 * must all run before any load, because the load paths use view, model and searchParams directly.
 */
package com.norberel.eat.store.search.result;

import android.content.Context;

import com.norberel.common.analytics.Analytics;
import com.norberel.common.network.Message;
import com.norberel.common.network.Status;
import com.norberel.eat.EatApplication;
import com.norberel.eat.R;
import com.norberel.eat.global.net.MessageHelper;
import com.norberel.eat.global.request.CartProcessor;
import com.norberel.eat.store.domain.InAddCart;
import com.norberel.eat.store.domain.MultiPage;
import com.norberel.eat.store.domain.OutAddCartData;
import com.norberel.eat.store.domain.OutProductListData;
import com.norberel.eat.store.search.SearchParams;
import com.norberel.eat.store.search.display.ProductListContract;

public final class SearchPresenterImpl implements SearchResultContract.SearchPresenter {

    private SearchResultContract.SearchModel model;
    SearchResultContract.SearchView view;
    Context mContext;
    SearchParams searchParams;
    /**
     * Stays null until the first non-empty page arrives. Until then isCanLoadMore returns false.
     */
    MultiPage.MultiPageParams pagination;

    @Override
    public final void attachView(SearchResultContract.SearchView view) {
        this.view = view;
    }

    @Override
    public final void setModel(SearchResultContract.SearchModel model) {
        this.model = model;
    }

    public SearchPresenterImpl(Context mContext) {
        this.mContext = mContext;
    }

    @Override
    public final void create() {
    }

    @Override
    public final void setParams(SearchParams searchParams) {
        this.searchParams = searchParams;
    }

    @Override
    public final void reload() {
        loadPage(false);
    }

    private void loadPage(final boolean isRefresh) {
        view.hideNoResult();
        view.hideNetError();

        // A refresh gets no progress dialog; reload does.
        boolean showProgress = isRefresh ? false : true;
        fetchPage(showProgress, new SearchResultContract.SearchModel.SearchModelCallback() {
            @Override
            public final void onResult(OutProductListData result, Status status) {
                // The list is cleared only when the response arrives, so the old products stay
                // visible while the request runs.
                if (isRefresh) {
                    view.clearProducts();
                }

                    // A null status is treated as a failure, the same as an unsuccessful one.
                    if (status == null || !status.isSuccess()) {
                        view.hideFooter();
                        view.showNetError(status);
                    } else {
                        if (result != null
                                && result.getList() != null
                                && !result.getList().isEmpty()) {
                            // On a non-empty page the filter bar, the child fragment's cart
                            // (through showLoading) and the footer are shown. The pagination is
                            // stored before the products are displayed.
                            view.showFilterBar();
                            view.showLoading();
                            view.showFooter();
                            pagination = result.getBasePagination();
                            view.showProducts(result.getList());
                        } else {
                            // Both a null list and an empty list end up here. The keyword is
                            // logged and the filter bar and cart are hidden.
                            Analytics.onEventWithKeyValue(mContext, "SearchNoResult", "", "Keyword", searchParams.keyword);
                            view.showNoResult();
                            view.hideFilterBar();
                            view.hideLoading();
                        }
                    }

            }
        });
    }

    /**
     * Wraps the caller's callback so the progress dialog is hidden only when this call showed it.
     */
    private void fetchPage(final boolean showProgress, final SearchResultContract.SearchModel.SearchModelCallback callback) {
        if (showProgress) {
            view.showProgressDialog();
        }

        model.search(searchParams, new SearchResultContract.SearchModel.SearchModelCallback() {
            @Override
            public final void onResult(OutProductListData result, Status status) {
                if (showProgress) {
                    view.hideProgressDialog();
                }

                if (callback != null) {
                    callback.onResult(result, status);
                }
            }
        });
    }

    @Override
    public final void refreshProducts() {
        // A refresh always restarts from page 1, whatever page was loaded last.
        searchParams.currentPage = 1;
        loadPage(true);
    }

    @Override
    public final void loadMoreProducts() {
        loadNextPage(false);
    }

    private void loadNextPage(final boolean showProgress) {
        if (isCanLoadMore()) {
            // The page number goes up before the request and goes back down if the request fails.
            searchParams.currentPage++;
            view.hideNetError();
            fetchPage(showProgress, new SearchResultContract.SearchModel.SearchModelCallback() {
                @Override
                public final void onResult(OutProductListData result, Status status) {
                    view.finishLoadMore();

                        if (status == null ||!status.isSuccess()) {
                            view.hideFooter();
                            view.showNetError(status);
                            // For example, a failed request for page 3 sets currentPage back to 2.
                            // The check below keeps currentPage at 1 or more.
                            searchParams.currentPage--;

                            if (searchParams.currentPage <= 0) {
                                searchParams.currentPage = 1;
                            }
                        } else {
                            // A successful but empty page appends nothing and keeps the old
                            // pagination.
                            if (result != null
                                    && result.getList() != null
                                    && !result.getList().isEmpty()) {
                                view.showFooter();
                                pagination = result.getBasePagination();
                                view.appendProducts(result.getList());
                            }
                        }

                }
            });
        } else {
            // Even when there is nothing more to load, the load-more indicator is ended.
            view.finishLoadMore();
        }
    }

    @Override
    public final boolean isCanLoadMore() {
        // Relies on the pagination returned with the most recent non-empty page.
        return pagination != null && pagination.isCanLoadMore();
    }

    @Override
    public final void addToCart(final InAddCart.AddCartItem addCartItem, final ProductListContract.AddCartCallback callback) {
        view.showProgressDialog();
        model.addToCart(addCartItem, new CartProcessor.CartAddCallback() {
            @Override
            public final void onResult(OutAddCartData data, Status status) {
                if (view != null) {
                    view.hideProgressDialog();

                    // Success needs three things: a successful status, non-null data and an empty
                    // message. Anything else falls through to the toast.
                    if (status.isSuccess() && data != null && status.isMessageEmpty()) {
                        // The new cart item count is written to the app-wide appGlobal state.
                        EatApplication.getInstance().appGlobal.cartCount = data.cartItemCount;
                        if (callback != null) {
                            callback.onCartAnimationReady();
                        }
                    } else {
                        // The status message is looked up together with the product id. If no
                        // Message comes back, the generic addscart_failed text is shown.
                        Message message = OutAddCartData.getExpMessage(status.message, String.valueOf(addCartItem.productId));

                        String errText = mContext.getString(R.string.addscart_failed);
                        if (message != null) {
                            errText = MessageHelper.convertMessage(message);
                        }
                        view.showToast(errText);
                    }
                }
            }
        });
    }

    @Override
    public final void retry() {
        if (searchParams != null) {
            // If page 1 failed, the first page loads again. If page 3 failed, currentPage was
            // rolled back to 2, so loadNextPage asks for page 3 again, this time with a progress
            // dialog.
            if (searchParams.currentPage == 1) {
                loadPage(false);
            } else {
                loadNextPage(true);
            }
        }
    }

    @Override
    public final void destroy() {
        // The model is nulled after it is destroyed, so calling destroy again does nothing.
        if (model != null) {
            model.destroy();
            model = null;
        }
    }
}
