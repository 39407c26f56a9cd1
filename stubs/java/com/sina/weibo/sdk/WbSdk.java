package com.sina.weibo.sdk;

import com.sina.weibo.sdk.auth.AuthInfo;

/**
 * Stand-in for the Weibo SDK: the app's sign-in settings that a share is sent with. The app installs
 * none, so the settings stay empty.
 */
public class WbSdk {

    private static final AuthInfo authInfo = new AuthInfo();

    public static AuthInfo getAuthInfo() {
        return authInfo;
    }
}
