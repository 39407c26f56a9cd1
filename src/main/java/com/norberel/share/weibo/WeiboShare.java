package com.norberel.share.weibo;

import android.app.Activity;

import com.sina.weibo.sdk.api.BaseMediaObject;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.share.WbShareHandler;

public final class WeiboShare {

    public Activity activity;
    public WbShareHandler shareHandler;

    /**
     * mediaObject is cast to each requested kind. needText needs a TextObject and needImage an
     * ImageObject, so setting both flags throws ClassCastException.
     */
    public final void share(boolean needText, boolean needImage, boolean needMedia, BaseMediaObject mediaObject) {
        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
        if(needText) {
            weiboMessage.textObject = (TextObject) mediaObject;
        }
        if(needImage) {
            weiboMessage.imageObject = (ImageObject) mediaObject;
        }
        if(needMedia) {
            weiboMessage.mediaObject = mediaObject;
        }

        WbShareHandler handler = this.shareHandler;
        // registerApp must have been called on the handler before any share. The handler shares
        // through the Weibo client, or through the Weibo web page when there is none.
        handler.shareMessage(weiboMessage, false);
    }

}
