package com.sina.weibo.sdk.api;

/**
 * Stand-in for the Weibo SDK: a web page in a share message.
 */
public class WebpageObject extends BaseMediaObject {

    public String defaultText;
}
