package com.sina.weibo.sdk.api;

/**
 * Stand-in for the Weibo SDK: the image of a share message.
 */
public class ImageObject extends BaseMediaObject {

    public byte[] imageData;
}
