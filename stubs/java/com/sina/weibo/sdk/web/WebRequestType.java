package com.sina.weibo.sdk.web;

/**
 * Stand-in for the Weibo SDK: what a Weibo web page is opened for.
 */
public enum WebRequestType {
    /**
     * The SDK's enum also has AUTH and DEFAULT.
     */
    SHARE
}
