package com.sina.weibo.sdk.web.param;

import android.content.Context;
import android.os.Bundle;

import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.web.WebRequestType;

/**
 * Stand-in for the Weibo SDK: what the Weibo share web page is opened with, written into the
 * intent's extras.
 */
public class ShareWebViewRequestParam {

    private final AuthInfo authInfo;
    private final WebRequestType type;
    private final String callback;
    private final String title;
    private Context context;
    public String hashKey;
    public String packageName;
    public String token;
    public WeiboMultiMessage multiMessage;

    public ShareWebViewRequestParam(AuthInfo authInfo, WebRequestType type, String callback, String title,
            Context context) {
        this.authInfo = authInfo;
        this.type = type;
        this.callback = callback;
        this.title = title;
        this.context = context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void fillBundle(Bundle bundle) {
        bundle.putString("appKey", authInfo.appKey);
        bundle.putSerializable("type", type);
        bundle.putString("callback", callback);
        bundle.putString("title", title);
        bundle.putString("hashKey", hashKey);
        bundle.putString("packageName", packageName);
        bundle.putString("token", token);
        multiMessage.toBundle(bundle);
    }
}
