package com.sina.weibo.sdk.api;

/**
 * Stand-in for the Weibo SDK: a share message of text, image and/or media.
 */
public class WeiboMultiMessage {

    public TextObject textObject;
    public ImageObject imageObject;
    public BaseMediaObject mediaObject;
}
