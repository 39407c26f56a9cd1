package com.sina.weibo.sdk.api;

import android.os.Bundle;

/**
 * Stand-in for the Weibo SDK: a share message of text, image and/or media.
 */
public class WeiboMultiMessage {

    public TextObject textObject;
    public ImageObject imageObject;
    public BaseMediaObject mediaObject;

    /** Writes the message's objects into the bundle, and returns it. */
    public Bundle toBundle(Bundle bundle) {
        bundle.putSerializable("_weibo_message_text", textObject);
        bundle.putSerializable("_weibo_message_image", imageObject);
        bundle.putSerializable("_weibo_message_media", mediaObject);
        return bundle;
    }
}
