/*
 * Validates the login form before any request goes out, then drives the view around the model's
 * asynchronous calls. Each request method checks its inputs in a fixed order and stops at the
 * first failure with a toast. Only valid requests made while online show loading and call the
 * model; its callback hides loading and reports success or a server message. attachView and
 * setModel must run before either request method.
 */
package com.norberel.eat.personal.login;

import android.content.Context;
import android.text.TextUtils;

import com.norberel.common.analytics.Analytics;
import com.norberel.common.network.Status;
import com.norberel.common.util.NetworkUtils;
import com.norberel.eat.R;
import com.norberel.eat.global.net.StatusCode;
import com.norberel.eat.personal.dialog.UserInfoHelper;
import com.norberel.eat.personal.domain.User;
import com.norberel.eat.personal.login.LoginContract.LoginPresenter;
import com.norberel.eat.personal.login.LoginContract.LoginView;

/**
 * 登陆公共-简单校验
 */

public final class LoginPresenterImpl implements LoginPresenter {
    LoginView view;
    private LoginModel model;
    Context mContext;

    @Override
    public final void attachView(LoginView view) {
        this.view = view;
    }

    @Override
    public final void setModel(LoginModel model) {
        this.model = model;
    }

    public LoginPresenterImpl(Context context) {
        this.mContext = context;
    }

    @Override
    public final void requestVerifyCode(String phone) {
        // The order decides the message: an empty phone reports that it must not be empty rather
        // than that it is invalid. The network is checked last, so input errors are reported even
        // offline.
        if (TextUtils.isEmpty(phone)) {
            view.showToastResId(R.string.login_phone_not_empty);
        } else if (!UserInfoHelper.isValidPhone(phone)) {
            view.showToastResId(R.string.login_input_right_phone);
        } else if (!NetworkUtils.isNetworkAvailable(mContext)) {
            view.showToastResId(R.string.nonet_tip);
        } else {
            view.showLoading();
            model.getVerifyCode(phone,new LoginModel.VerifyCodeListener() {
                @Override
                public void onResult(Status status) {

                    view.hideLoading();

                    if (!status.isSuccess()) {
                        // A session-unusable code or a failure without a message both fall back to
                        // server_busy_please_login_again.
                        if (StatusCode.isSessionIdUnuse(status.code) || TextUtils.isEmpty(status.getFirstMsg())) {
                            view.showToastResId(R.string.server_busy_please_login_again);
                        } else {
                            view.showToast(status.getFirstMsg());
                        }
                        // Restores the code button after any failure so the user can retry.
                        view.resetVerifyCode();
                    } else {
                        view.showToastResId(R.string.login_getsucc_verifycode);
                        view.onCodeSent();
                    }


                }
            });
        }
    }

    @Override
    public final void submitLogin(String phone, String verifyCode) {
        if (TextUtils.isEmpty(phone)) {
            view.showToastResId(R.string.login_phone_not_empty);
        } else if (!UserInfoHelper.isValidPhone(phone)) {
            view.showToastResId(R.string.login_input_right_phone);
        } else if (TextUtils.isEmpty(verifyCode)) {
            view.showToastResId(R.string.login_verifycode_not_empty);
        } else if (!NetworkUtils.isNetworkAvailable(mContext)) {
            view.showToastResId(R.string.nonet_tip);
        } else {
            // Entry type 1 maps to loginType 1; anything else, including -1 when the intent lacks
            // the extra, sends 0.
            int loginType = view.getEnterType() == 1 ? 1 : 0;
            view.showLoading();
            model.login(phone, verifyCode, loginType,new LoginModel.LoginListener() {
                @Override
                public void onResult(User result, Status status) {
                    view.hideLoading();
                    if (status != null && status.isSuccess() && result != null) {
                        Analytics.onEvent(mContext, "LoginSuccess");

                        // New members get novice pack 0 and returning members 1. This must be set
                        // before onLoginSuccess, which puts the value in the activity result.
                        if (result.isNewMember()) {
                            view.setNovicePack(0);
                        }else {
                            view.setNovicePack(1);
                        }

                        view.onLoginSuccess();
                    } else if (status != null && !TextUtils.isEmpty(status.getFirstMsg()) && !StatusCode.isSessionIdUnuse(status.code)) {
                        view.showToast(status.getFirstMsg());
                    } else {
                        view.showToastResId(R.string.server_busy_please_login_again);
                    }
                }
            });
        }

    }

    @Override
    public final void create() {

    }

    @Override
    public final void destroy() {
        // Cancels the model's in-flight requests; the view reference is kept.
        if (model != null) {
            model.destroy();
        }
    }


}
