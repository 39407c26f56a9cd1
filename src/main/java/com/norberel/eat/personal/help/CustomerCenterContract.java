/*
 * Pairs the customer-center presenter with its view. The view shows and hides loading, receives
 * the store list, and gets its presenter through onResult.
 */
package com.norberel.eat.personal.help;

import com.norberel.eat.location.domain.OutStoreInfo;

import java.util.List;

public interface CustomerCenterContract {

    interface Presenter extends com.norberel.common.mvp.Presenter<CustomerCenterView> {

    }

    interface CustomerCenterView extends com.norberel.common.mvp.ResultCallback<Presenter> {
        void showLoading();

        void hideLoading();

        void showStores(List<OutStoreInfo> list);
    }
}
