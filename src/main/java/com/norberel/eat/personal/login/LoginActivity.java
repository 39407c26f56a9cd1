/*
 * Hosts the login screen. It sets a translucent status bar and places a LoginFragment in the
 * login_fl container. When the caller names its origin page, it records a LoginPage event with
 * that name.
 */
package com.norberel.eat.personal.login;

import com.norberel.base.BaseActivity;
import com.norberel.common.util.UiUtils;
import com.norberel.eat.R;

/**
 * 登陆页
 */

public class LoginActivity extends BaseActivity {
    @Override
    protected final void initLayout() {
        setContentView(R.layout.activity_login);
        UiUtils.setTranslucentStatus(this);
        LoginFragment login = new LoginFragment();
        replaceFragment(login, R.id.login_fl);
        if(getIntent() != null && getIntent().hasExtra("k_login_origin_page")){
            String page = getIntent().getStringExtra("k_login_origin_page");
            trackEventWithAttrs("LoginPage",null,"PageName",page);
        }
    }

    @Override
    protected final void releaseResources() {

    }
}
