/*
 * Defines the two sides of the message box MVP pair. The presenter takes paging, retry and
 * mark-read commands, and the view receives loading, empty, error and list results. The presenter
 * also inherits attachView, create and destroy from the common Presenter base.
 */
package com.norberel.eat.personal.msgbox;

import com.norberel.common.mvp.ResultCallback;
import com.norberel.common.network.Status;
import com.norberel.eat.personal.domain.InMsgRead;
import com.norberel.eat.personal.domain.OutMsgList;

import java.util.List;

/**
 * @description: 消息盒子
 **/
public interface MsgBoxContract {
    interface Presenter extends com.norberel.common.mvp.Presenter<MsgBoxView> {
        void loadMore();

        boolean hasMore();

        void markRead(int position, InMsgRead inMsgRead);

        void retry();

        void refresh();
    }

    interface MsgBoxView extends ResultCallback<Presenter> {
        void showLoading();

        void hideLoading();

        void hideEmpty();

        void showEmpty();

        void markRead(int position);

        void finishLoadMore();

        void finishRefresh();

        void showMsgList(List<OutMsgList.MsgInfo> msgs, boolean isFresh);

        void showError(Status status);
    }

}
