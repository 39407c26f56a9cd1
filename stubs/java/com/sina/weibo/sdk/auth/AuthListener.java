package com.sina.weibo.sdk.auth;

/**
 * Stand-in for the Weibo SDK: the sign-in listener that AuthRegistry keeps per request. The
 * project's copies of the SDK's web classes only look it up and drop it.
 */
public interface AuthListener {
}
