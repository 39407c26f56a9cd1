package com.sina.weibo.sdk.api;

/**
 * Stand-in for the Weibo SDK (com.sina.weibo.sdk), a share and sign-in service that no registry
 * serves: the common part of the objects a share message carries.
 */
public abstract class BaseMediaObject {

    public String actionUrl;
    public String identify;
    public String title;
    public String description;
    public byte[] thumbData;
}
