package com.sina.weibo.sdk.auth;

/**
 * Stand-in for the Weibo SDK: a sign-in that the server refused.
 */
public class WeiboAuthException extends RuntimeException {

    public WeiboAuthException(String errorCode, String errorDescription) {
        super(errorCode + ": " + errorDescription);
    }
}
