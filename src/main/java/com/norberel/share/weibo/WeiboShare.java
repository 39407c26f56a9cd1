/*
 * Sends a Weibo share by building a WeiboMultiMessage and starting the SDK's WbShareTransActivity.
 * When the client is installed, the intent is aimed at that client; otherwise it is aimed at the
 * SDK's web share page. The caller must first assign a registered shareHandler, and the handler's
 * activity supplies the context for every intent and for the preference read.
 */
package com.norberel.share.weibo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

import com.sina.weibo.sdk.api.BaseMediaObject;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.WeiboAppManager;
import com.sina.weibo.sdk.net.WbAppActivator;
import com.sina.weibo.sdk.share.WbShareHandler;
import com.sina.weibo.sdk.share.WbShareTransActivity;
import com.sina.weibo.sdk.web.WebRequestType;
import com.sina.weibo.sdk.web.param.ShareWebViewRequestParam;

public final class WeiboShare {

    public Activity activity;
    public WbShareHandler shareHandler;

    /**
     * The single mediaObject fills each slot whose flag is set, so it must be a TextObject when
     * needText is true and an ImageObject when needImage is true, or the cast throws
     * ClassCastException. Slots whose flag is false stay null.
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
        // An unregistered handler fails here, after the message is built but before any intent is
        // started.
        if (!handler.registered) {
            throw new RuntimeException("please call WbShareHandler.registerApp(),before use share function");
        }
        handler.isWbAppInstalled();
        if (handler.isWbAppInstalled()) {
            // Share through the Weibo client
            WbAppActivator.getInstance(handler.activity, WbSdk.getAuthInfo().appKey).activateApp();
            // Client path: command type 1, the current millisecond time as the transaction and
            // callback id 0 are packed together with the message bundle. The intent also names the
            // client's package and the calling activity's class.
            Bundle bundle = new Bundle();
            bundle.putInt("_weibo_command_type", 1);
            bundle.putString("_weibo_transaction", String.valueOf(System.currentTimeMillis()));
            bundle.putLong("callbackId", 0L);
            bundle.putAll(weiboMessage.toBundle(bundle));
            Intent intent = new Intent();
            intent.setClass(handler.activity, WbShareTransActivity.class);
            intent.putExtra("startPackage", WeiboAppManager.getInstance(handler.activity).getWbAppInfo().packageName);
            intent.putExtra("startAction", "com.sina.weibo.sdk.action.ACTION_WEIBO_ACTIVITY");
            intent.putExtra("startFlag", 0);
            intent.putExtra("startActivity", handler.activity.getClass().getName());
            intent.putExtras(bundle);
            // Any exception from starting the activity is caught and dropped, so share() returns
            // normally with nothing launched.
            try {
                handler.activity.startActivity(intent);
            } catch (Exception e) {
            }
        } else {
            // Share through the Weibo web page
            WbAppActivator.getInstance(handler.activity, WbSdk.getAuthInfo().appKey).activateApp();
            Intent intent = new Intent(handler.activity, WbShareTransActivity.class);
            String packageName = handler.activity.getPackageName();
            // Web path: the request carries the SDK auth info, the SHARE request type, an empty
            // hash key and this app's package name.
            ShareWebViewRequestParam requestParam = new ShareWebViewRequestParam(WbSdk.getAuthInfo(), WebRequestType.SHARE, "", "\u5fae\u535a\u5206\u4eab", handler.activity);
            requestParam.setContext(handler.activity);
            requestParam.hashKey = "";
            requestParam.packageName = packageName;
            Context context = handler.activity;
            Oauth2AccessToken accessToken;
            // A saved token is read from the SDK's preference file, and missing keys fall back to
            // empty strings and 0. The token is attached only when its access_token is non-empty,
            // so without a saved login the page opens with no token.
            if (context == null) {
                accessToken = null;
            } else {
                accessToken = new Oauth2AccessToken();
                SharedPreferences preferences = context.getSharedPreferences("com_weibo_sdk_android", 32768);
                accessToken.mUid = preferences.getString("uid", "");
                accessToken.accessToken = preferences.getString("access_token", "");
                accessToken.refreshToken = preferences.getString("refresh_token", "");
                accessToken.expiresTime = preferences.getLong("expires_in", 0L);
            }
            if (accessToken != null && !TextUtils.isEmpty(accessToken.accessToken)) {
                requestParam.token = accessToken.accessToken;
            }
            requestParam.multiMessage = weiboMessage;
            Bundle bundle = new Bundle();
            requestParam.fillBundle(bundle);
            intent.putExtras(bundle);
            intent.putExtra("startFlag", 0);
            intent.putExtra("startActivity", handler.activity.getClass().getName());
            intent.putExtra("startAction", "com.sina.weibo.sdk.action.ACTION_WEIBO_ACTIVITY");
            // gotoActivity sends the trans activity on to the SDK's web activity instead of the
            // client.
            intent.putExtra("gotoActivity", "com.sina.weibo.sdk.web.WeiboSdkWebActivity");
            handler.activity.startActivity(intent);
        }
    }

}
