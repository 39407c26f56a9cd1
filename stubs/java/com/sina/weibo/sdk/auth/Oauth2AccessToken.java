package com.sina.weibo.sdk.auth;

import android.os.Bundle;

/**
 * Stand-in for the Weibo SDK: the token of a sign-in.
 */
public class Oauth2AccessToken {

    public String mUid;
    public String accessToken;
    public String refreshToken;
    public long expiresTime;
    public String phoneNum;
    public Bundle bundle;

    public static String getString(Bundle bundle, String key, String defaultValue) {
        String value = bundle == null ? null : bundle.getString(key);
        return value == null ? defaultValue : value;
    }
}
