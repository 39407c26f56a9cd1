/*
 * Declares the login data calls: request a verification code, log in with phone, code and login
 * type, and cancel pending work. Results come back through the two listener interfaces.
 */
package com.norberel.eat.personal.login;

import com.norberel.common.mvp.Consumer;
import com.norberel.common.network.Status;
import com.norberel.eat.personal.domain.User;

/**
 * 登陆页数据请求
 */

public interface LoginModel extends Consumer<LoginContract.LoginPresenter> {
    void getVerifyCode(String phone, VerifyCodeListener listener);

    void login(String phone, String code, int loginType, LoginListener listener);
    void destroy();

    interface LoginListener {
        void onResult(User user, Status status);

    }

    interface VerifyCodeListener {
        void onResult(Status status);
    }
}
