package com.sina.weibo.sdk.auth;

/**
 * Stand-in for the Weibo SDK: the app's sign-in settings.
 */
public class AuthInfo {

    /**
     * The SDK's AuthInfo takes app key, redirect URL and scope through its constructor.
     */
    public String appKey;
    public String redirectUrl;
}
