package com.norberel.eat.personal;

import com.norberel.common.mvp.ResultCallback;
import com.norberel.eat.global.event.ShowLoginEvent;
import com.norberel.eat.personal.domain.OutUserInfo;

/**
 * Contract for the personal screen. The presenter drives the screen only through PersonalView's show/hide
 * methods, and the view asks for data only through Presenter's load methods.
 */
public interface PersonalContract {
    interface PersonalView extends ResultCallback<Presenter> {
        void showUserInfo(OutUserInfo userInfo);
        void showCouponCount(int couponCount);
        void showWillPayCount(int num);
        void showWillSendCount(int num);
        void showWillRecvCount(int num);
        void showLoading();
        void hideLoading();
        void hideLoginEntry();
        void showLoginUI(ShowLoginEvent showLoginEvent);
    }

    interface Presenter extends com.norberel.common.mvp.Presenter<PersonalView> {
        void loadUserInfo();
        void loadOrderCount();
        void loadCouponCount();
    }
}
