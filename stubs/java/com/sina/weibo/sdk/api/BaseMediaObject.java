/*
 * The SDK's media objects are Parcelable, not Serializable.
 */
package com.sina.weibo.sdk.api;

import java.io.Serializable;

/**
 * Stand-in for the Weibo SDK (com.sina.weibo.sdk), a share and sign-in service that no registry
 * serves: the common part of the objects a share message carries.
 */
public abstract class BaseMediaObject implements Serializable {

    public String actionUrl;
    public String identify;
    public String title;
    public String description;
    public byte[] thumbData;
}
