/*
 * Defines both sides of the user-info display: the presenter type, and the view callbacks it
 * drives; the view can also receive a presenter through ResultCallback.
 */
package com.norberel.eat.personal.settings.displayui;

import com.norberel.common.mvp.ResultCallback;

public interface DisplayUserInfoContract {

    interface Presenter extends com.norberel.common.mvp.Presenter<DisplayUserInfoView> {
    }

    interface DisplayUserInfoView extends ResultCallback<Presenter> {
        void showFamilyDay(String dayType, long day);

        void showLoading();

        void hideLoading();
    }
}
