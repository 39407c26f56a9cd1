/*
 * Declares the MVP contract for the points screen. One presenter serves either a head view that
 * shows the total or a list view that shows pages of records, and both views share the loading and
 * error callbacks.
 */
package com.norberel.eat.personal.member.points;

import com.norberel.common.mvp.Presenter;
import com.norberel.common.mvp.ResultCallback;
import com.norberel.common.network.Status;
import com.norberel.eat.personal.domain.OutMmbPointListData;

public interface MemberPointsContract {

    interface MemberPointsView<T> extends ResultCallback<T> {
        void showLoading();
        void hideLoading();

        void showError(Status status);

        void clearError();
    }

    interface MemberPointHeadView extends MemberPointsView<MemberPointsPresenter> {
        void showTotalPoints(double points);
    }

    interface MemberPointListView extends MemberPointsView<MemberPointsPresenter> {
        void showPoints(OutMmbPointListData data, boolean isReplace);
        void finishLoadMore();
    }

    interface MemberPointsPresenter extends Presenter<MemberPointsView> {
        /**
         * The implementation reads type in create to choose the first load, so this call must come
         * before create.
         */
        void setParams(int type, int userId);
        void loadTotalPoints();
        void refreshList();
        void loadMore();
    }
}
