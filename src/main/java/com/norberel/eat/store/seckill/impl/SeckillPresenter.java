/*
 * Drives the seckill screen: it loads the session tabs, tracks the selected tab, pages through
 * that session's products, and handles reminder toggling and opening a product. Requests go
 * through the model set by setModel, and their callbacks write to the view set by attachView, so
 * both must be set before any load. The first-page and next-page paths share mPageIndex and
 * refreshing. retryLoad reads refreshing to repeat whichever kind of load ran last, and destroy
 * cancels the model's requests and drops the model.
 */
package com.norberel.eat.store.seckill.impl;

import android.app.Activity;
import android.content.Context;

import com.norberel.common.analytics.Analytics;
import com.norberel.common.network.Status;
import com.norberel.eat.global.appstate.path.PathNode;
import com.norberel.eat.global.appstate.path.PathTracker;
import com.norberel.eat.global.gotoo.StartModules;
import com.norberel.eat.global.remind.RemindHelper;
import com.norberel.eat.global.remind.RemindParams;
import com.norberel.eat.location.state.StoreSelection;
import com.norberel.eat.store.domain.MultiPage;
import com.norberel.eat.store.domain.OutSeckillData;
import com.norberel.eat.store.params.ProductDetailParams;
import com.norberel.eat.store.params.StoreNavigator;
import com.norberel.eat.store.seckill.contract.SeckillContract;

import java.util.List;

public final class SeckillPresenter extends SeckillPresenterBase {

    /**
     * Position of the selected tab in tabModels. loadTabs resets it when it no longer points at
     * selectedSkId.
     */
    int tabIndex;
    List<OutSeckillData.TabModel> tabModels;
    /**
     * Session id sent with every product request.
     */
    long selectedSkId;


    /**
     * Last page requested, where 1 is the first page.
     */
    int mPageIndex = 1;
    private Context mContext;

    /**
     * Source of canLoadMore. While it is null, no further pages are loaded.
     */
    private MultiPage.MultiPageParams pageParams;
    /**
     * True after a first-page load and false after a next-page load. It decides what retryLoad
     * repeats.
     */
    private boolean refreshing;
    private SeckillContract.SeckillModelContract seckillModel;


    public SeckillPresenter(Context context) {
        this.mContext = context;
    }

    @Override
    final public void create() {
    }

    @Override
    final public void destroy() {
        if (seckillModel != null) {
            seckillModel.destroy();
            seckillModel = null;
        }
    }

    @Override
    final public void setModel(SeckillContract.SeckillModelContract model) {
        seckillModel = model;
    }

    /**
     * 加载更多.
     */
    @Override
    final public void loadMore() {
        if (!canLoadMore()) {
            // With nothing more to load, only the view's load-more indicator is closed.
            view.finishLoad();
        } else {
            loadMoreProducts(false);
        }
    }

    /**
     * 刷新数据.
     */
    @Override
    final public void refresh() {
        loadFirstPage(false);
    }

    @Override
    final public void reload() {
        loadFirstPage(true);
    }

    @Override
    final public void retryLoad() {
        // Example: after a failed next-page request, refreshing is false, so the retry asks for
        // that same page again and shows the loading indicator.
        if (refreshing) {
            loadFirstPage(true);
        } else {
            loadMoreProducts(true);
        }
    }

    @Override
    public void selectTab(long skId, int index) {
        // Only stores the selection. No products are fetched here.
        this.selectedSkId = skId;
        this.tabIndex = index;
    }

    @Override
    final public boolean canLoadMore() {
        return pageParams != null && pageParams.isCanLoadMore();
    }
    @Override
    public void toggleRemind(OutSeckillData.ItemModel model, int remindTime, SeckillContract.RemindCallback callback) {
        // tabModels must already be loaded by loadTabs, with tabIndex inside its range.
        OutSeckillData.TabModel tabModel = tabModels.get(tabIndex);
        long storeId = StoreSelection.getInstance().storeId;
        long skId = tabModel.getSkId();
        long productId = model.getProductId();
        // A remindTime of 0 adds a local reminder built from the tab's remind, start and end
        // times. Any other value cancels the reminder for this product, store and session.
        if (remindTime == 0) {
            RemindParams params = new RemindParams();
            params.setActivityId(skId);
            params.setProductId(productId);
            params.setStoreId(storeId);
            params.setProductName(model.getProductTitle());
            params.setRemindTime(tabModel.getRemindTime());
            params.setStartTime(tabModel.getStartTime());
            params.setEndTime(tabModel.getEndTime());
            RemindHelper.addRemind(mContext, params);
        } else {
            RemindHelper.cancelRemind(mContext, productId, storeId, skId);
        }
        // The callback gets a locally built status with code 0 right away, before the server
        // request below is sent.
        Status status = new Status();
        status.code = 0;
        callback.onRemindResult(status);
        seckillModel.changeRemind(selectedSkId, model.getProductId(), remindTime);
    }

    @Override
    public void openProduct(OutSeckillData.ItemModel model, int index) {
        Analytics.onEventWithKeyValue(mContext, "MiaoClickProduct", "", "Product", model.getProductTitle());
        ProductDetailParams params = new ProductDetailParams();
        params.productId = model.getProductId();
        params.storeId = StoreSelection.getInstance().storeId;
        // mContext must be an Activity here, as the cast requires.
        StoreNavigator.openProductDetail((Activity) mContext, params, StartModules.REQUESTCODE_NORESULT);
        // Tab and item positions are passed 1-based, so tab 0 and item 2 give the arguments "1"
        // and "3".
        PathTracker.getInstance().addPath(new PathNode(getClass(), "SK-%1$s-%2$s", String.valueOf(tabIndex + 1), String.valueOf(index + 1)));
    }

    @Override
    public void reloadTabs() {
        loadTabs();
    }

    @Override
    public void loadTabs() {
        view.showLoading();
        // Any earlier tab and list errors are hidden before the request.
        view.hideTabError();
        view.hideListError();
        seckillModel.loadTabs(new SeckillContract.TabsCallback() {
            @Override
            public void onTabs(Status status, OutSeckillData.Tabs data) {
                view.hideLoading();

                // A failed status or missing data shows the tab error with no items.
                if (!status.isSuccess() || data == null) {
                    view.showTabError(status, null);
                    return;
                }

                List<OutSeckillData.TabModel> list = data.getList();
                // A null or empty list also shows the tab error, and tabModels keeps its earlier
                // value.
                if (list == null || list.isEmpty()) {
                    view.showTabError(status, list);
                    return;
                }

                tabModels = list;

                view.showTabs(list);
                view.setPageTitle(data.getPageTitle());

                // fall back to the first non-null tab when the remembered one no longer matches
                if (tabIndex >= list.size() || tabIndex < list.size() && list.get(tabIndex).skId != selectedSkId) {
                    // Example: a remembered tabIndex of 3 with a two-tab list picks index 0 if
                    // that tab is non-null, and selectedSkId takes its skId.
                    for (int i = 0; i < list.size(); i++) {
                        OutSeckillData.TabModel model = list.get(i);
                        if (model != null) {
                            selectedSkId = model.skId;
                            tabIndex = i;
                            break;
                        }
                    }
                }

                // The view is told the selection after every successful tab load, even when it is
                // unchanged.
                view.setSelectedTab(list.get(tabIndex));
                view.onTabChanged(selectedSkId, tabIndex);
            }
        });
    }

    private void loadFirstPage(final boolean showLoading) {
        if (showLoading) {
            view.showLoading();
        }

        // A first-page load always restarts paging at 1 and marks the last load as a refresh for
        // retryLoad.
        mPageIndex = 1;
        refreshing = true;
        view.hideListError();

        seckillModel.loadProducts(selectedSkId, mPageIndex, new SeckillContract.ProductsCallback() {
            @Override
            public void onProducts(Status status, OutSeckillData data) {
                if (showLoading) {
                    view.hideLoading();
                }

                // The refresh indicator is closed before any result check, so it also stops on
                // failure.
                view.finishRefresh();

                if (!status.isSuccess() || data == null) {
                    view.showListError(status, null);
                    return;
                }

                List<OutSeckillData.ItemModel> list = data.getList();
                // An empty first page is reported as a list error rather than shown as an empty
                // list.
                if (list == null || list.isEmpty()) {
                    view.showListError(status, null);
                    return;
                }
                view.showItems(list);
            }
        });
    }

    private void loadMoreProducts(final boolean showLoading) {
        if (showLoading) {
            view.showLoading();
        }
        refreshing = false;
        view.hideListError();

        // The page index is raised before the request, so it already names the page being
        // requested, e.g. 1 becomes 2.
        seckillModel.loadProducts(selectedSkId, ++mPageIndex, new SeckillContract.ProductsCallback() {
            @Override
            public void onProducts(Status status, OutSeckillData data) {
                if (showLoading) {
                    view.hideLoading();
                }
                view.finishLoad();

                if (!status.isSuccess() || data == null) {
                    // Rolling back on failure lets a retry request the same page. An empty page is
                    // not rolled back, so the next load asks for the page after it.
                    --mPageIndex;
                    view.showListError(status, null);
                    return;
                }

                List<OutSeckillData.ItemModel> list = data.getList();
                if (list == null || list.isEmpty()) {
                    view.showListError(status, null);
                    return;
                }
                view.showItems(list);
            }
        });
    }
}
