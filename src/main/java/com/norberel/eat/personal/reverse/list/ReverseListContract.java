/*
 * Declares both sides of the reverse-record list screen. The presenter receives user actions keyed
 * by adapter position, plus setParams, refresh and startNewApply. The view renders loading,
 * record, empty and error states and is handed its presenter through ResultCallback's onResult.
 */
package com.norberel.eat.personal.reverse.list;

import com.norberel.common.mvp.ResultCallback;
import com.norberel.common.network.Status;
import com.norberel.eat.personal.domain.OutReverseRecordList;

public interface ReverseListContract {
    interface ReverseListPresenter extends com.norberel.common.mvp.Presenter<ReverseListView> {
        void cancelReturnApply(int pos);
        void deleteReturnApply(int pos);
        void retryApply(int pos);
        void openItemDetail(int pos);
        void confirmReceipt(int pos);

        void setParams(int listType, long orderId);
        void refresh();
        void startNewApply();
    }

    interface ReverseListView extends ResultCallback<ReverseListPresenter>{
        void showLoading();
        void hideLoading();
        void showRecords(OutReverseRecordList records);
        void showEmpty();
        void showError(Status status);

        void onCancelSuccess();
        void onDeleteSuccess();
    }
}
