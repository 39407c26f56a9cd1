/*
 * Defines the seckill screen's MVP contracts: a presenter driven by a tab view, a model that
 * issues the network requests, and the callbacks through which results come back. The presenter
 * receives its view and model through ModelBinding. It asks the model for tabs or a page of
 * products, and passes the results on to the view's show, error and finish methods. Tab errors and
 * list errors are reported through separate methods, so each area can show its own error state.
 */
package com.norberel.eat.store.seckill.contract;

import com.norberel.common.mvp.Consumer;
import com.norberel.common.mvp.Presenter.ModelBinding;
import com.norberel.common.mvp.ResultCallback;
import com.norberel.common.network.Status;
import com.norberel.eat.store.domain.OutSeckillData;

import java.util.List;

/**
 * SeckillPresenterBase implements SeckillPresenterContract, SeckillModel implements
 * SeckillModelContract, and the object passed to attachView must be a SeckillTabView.
 */
public interface SeckillContract {

    interface SeckillPresenterContract extends ModelBinding<SeckillTabView, SeckillModelContract> {
        void selectTab(long skId, int index);
        void loadTabs();
        void loadMore();
        void refresh();
        void reload();
        void retryLoad();
        void reloadTabs();


        boolean canLoadMore();
        void openProduct(OutSeckillData.ItemModel model, int position);
        /**
         * A remindTime of 0 adds a reminder and any other value cancels it, as SeckillPresenter
         * handles it. The callback reports the outcome.
         */
        void toggleRemind(OutSeckillData.ItemModel model, int remindTime,RemindCallback remindCallback);
    }

    interface SeckillListView extends ResultCallback<SeckillPresenterContract> {
        void showItems(List<OutSeckillData.ItemModel> list);
        void setSelectedTab(OutSeckillData.TabModel item);
        void showListError(Status status, List<OutSeckillData.ItemModel> items);
        void hideListError();
        void finishRefresh();
        void finishLoad();
    }

    interface SeckillTabView extends SeckillListView {
        void showTabs(List<OutSeckillData.TabModel> list);
        void setPageTitle(String title);
        void showTabError(Status status, List<OutSeckillData.TabModel> items);
        void onTabChanged(long skId, int tabIndex);
        void showLoading();
        void hideLoading();
        void hideTabError();
    }

    interface SeckillModelContract extends Consumer<SeckillPresenterContract> {
        /**
         * The callback receives the status and, on failure, null tabs.
         */
        void loadTabs( TabsCallback callback);
        void loadProducts(long skId, int pageIndex, ProductsCallback callback);
        void changeRemind(long skId, long productId, int remindTime);
        void destroy();

    }
    interface ProductsCallback {
        /**
         * On failure the model passes null data with the status, so implementations check both
         * before reading the data.
         */
        void onProducts(Status status, OutSeckillData data);
    }
    interface TabsCallback{
        void onTabs(Status status, OutSeckillData.Tabs data);
    }

    interface RemindCallback {
        void onRemindResult(Status status);
    }
}
