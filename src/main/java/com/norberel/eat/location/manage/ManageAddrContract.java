/*
 * Defines the MVP pair for the address screen: the view exposes loading, tip, title, list, error
 * and empty states, and the presenter adds loadAddrs to the shared attach, create and destroy
 * cycle.
 */
package com.norberel.eat.location.manage;

import com.norberel.common.mvp.ResultCallback;
import com.norberel.common.network.Status;
import com.norberel.eat.location.domain.UserAddr;

import java.util.List;

/**
 * 地址管理 MVP 接口
 */
public interface ManageAddrContract
{
    interface ManageAddrView extends ResultCallback<Presenter>
    {
        void showLoading();
        void hideLoading();

        void showTip(boolean show);
        void showTitle(int resId);
        void showAddrs(List<UserAddr> addrList);

        void showError(Status status);
        void showEmpty();
        void hideEmpty();
    }

    interface Presenter extends com.norberel.common.mvp.Presenter<ManageAddrView>
    {
        /**
         * Fetches the list again without touching the title or tip; the error view's retry calls
         * it.
         */
        void loadAddrs();
    }
}
