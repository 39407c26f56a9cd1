/*
 * Defines the family-day form's presenter, which saves a chosen date and type. It also defines the
 * view callbacks the presenter drives (loading, save success and request finished), plus
 * ResultCallback for receiving a presenter.
 */
package com.norberel.eat.personal.settings.fillui;

import com.norberel.common.mvp.ResultCallback;

public interface FillUserInfoContract {

    interface Presenter extends com.norberel.common.mvp.Presenter<FillUserInfoView> {
        void saveUserInfo(long date, int type);
    }

    interface FillUserInfoView extends ResultCallback<Presenter> {
        void showLoading();

        void hideLoading();

        void onRequestFinished();

        void onSaveSuccess();
    }
}
