package com.norberel.share.weibo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

import com.sina.weibo.sdk.a.g;
import com.sina.weibo.sdk.api.BaseMediaObject;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.b_2;
import com.sina.weibo.sdk.c_2;
import com.sina.weibo.sdk.share.WbShareHandler;
import com.sina.weibo.sdk.share.WbShareTransActivity;
import com.sina.weibo.sdk.web.b.d;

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
        // registerApp must have been called on the handler before any share.
        if (!handler.atM) {
            throw new RuntimeException("please call WbShareHandler.registerApp(),before use share function");
        }
        handler.lP();
        if (handler.lP()) {
            // Share through the Weibo client
            g.A(handler.atN, b_2.lG().asN).lK();
            Bundle bundle = new Bundle();
            bundle.putInt("_weibo_command_type", 1);
            // Each request gets its own transaction value, the current time in milliseconds.
            bundle.putString("_weibo_transaction", String.valueOf(System.currentTimeMillis()));
            bundle.putLong("callbackId", 0L);
            bundle.putAll(weiboMessage.l(bundle));
            Intent intent = new Intent();
            intent.setClass(handler.atN, WbShareTransActivity.class);
            intent.putExtra("startPackage", c_2.aC(handler.atN).lH().packageName);
            intent.putExtra("startAction", "com.sina.weibo.sdk.action.ACTION_WEIBO_ACTIVITY");
            intent.putExtra("startFlag", 0);
            intent.putExtra("startActivity", handler.atN.getClass().getName());
            intent.putExtras(bundle);
            // If the client activity cannot be started, the share silently does nothing.
            try {
                handler.atN.startActivity(intent);
            } catch (Exception e) {
            }
        } else {
            // Share through the Weibo web page
            g.A(handler.atN, b_2.lG().asN).lK();
            Intent intent = new Intent(handler.atN, WbShareTransActivity.class);
            String packageName = handler.atN.getPackageName();
            d requestParam = new d(b_2.lG(), com.sina.weibo.sdk.web.b_2.auq, "", "\u5fae\u535a\u5206\u4eab", handler.atN);
            requestParam.setContext(handler.atN);
            requestParam.auQ = "";
            requestParam.packageName = packageName;
            Context context = handler.atN;
            Oauth2AccessToken accessToken;
            // A null context leaves the request without a token.
            if (context == null) {
                accessToken = null;
            } else {
                accessToken = new Oauth2AccessToken();
                SharedPreferences preferences = context.getSharedPreferences("com_weibo_sdk_android", 32768);
                // Missing entries read as empty strings and 0, so a device that never logged in
                // yields an empty token.
                accessToken.mUid = preferences.getString("uid", "");
                accessToken.asS = preferences.getString("access_token", "");
                accessToken.asT = preferences.getString("refresh_token", "");
                accessToken.asU = preferences.getLong("expires_in", 0L);
            }
            // The token is attached only when non-empty.
            if (accessToken != null && !TextUtils.isEmpty(accessToken.asS)) {
                requestParam.token = accessToken.asS;
            }
            requestParam.auN = weiboMessage;
            Bundle bundle = new Bundle();
            requestParam.p(bundle);
            intent.putExtras(bundle);
            intent.putExtra("startFlag", 0);
            intent.putExtra("startActivity", handler.atN.getClass().getName());
            intent.putExtra("startAction", "com.sina.weibo.sdk.action.ACTION_WEIBO_ACTIVITY");
            intent.putExtra("gotoActivity", "com.sina.weibo.sdk.web.WeiboSdkWebActivity");
            // Not wrapped in try, so a failure to start this activity reaches the caller.
            handler.atN.startActivity(intent);
        }
    }

}
