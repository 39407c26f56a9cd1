package com.sina.weibo.sdk.auth;

/**
 * Stand-in for the Weibo SDK: the Weibo client that a share is handed to.
 */
public class WbAppInfo {

    public String packageName;
}
