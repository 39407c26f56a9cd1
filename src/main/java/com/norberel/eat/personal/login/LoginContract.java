/*
 * Defines the two sides of the login screen. The view exposes UI updates and the caller's entry
 * type. The presenter, bound to a view and a LoginModel, takes code requests and login
 * submissions.
 */
package com.norberel.eat.personal.login;

import com.norberel.common.mvp.Presenter;
import com.norberel.common.mvp.ResultCallback;

/**
 * 登陆协议
 */

public interface LoginContract {
    interface LoginView extends ResultCallback<LoginPresenter> {
        int getEnterType();

        void showToast(String msg);

        void showToastResId(int msgId);

        void setNovicePack(int pack);

        void showLoading();

        void hideLoading();

        void onLoginSuccess();

        void onCodeSent();

        void resetVerifyCode();
    }

    interface LoginPresenter extends Presenter.ModelBinding<LoginView, LoginModel> {
        void requestVerifyCode(String phone);

        void submitLogin(String phone, String verifyCode);
    }
}
