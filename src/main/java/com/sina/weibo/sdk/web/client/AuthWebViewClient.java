/*
 * Drives the authorization page inside a WebView. It intercepts SMS links and a close link, and
 * watches page starts for the configured redirect URL. On the first matching redirect it parses
 * the query into a token, saves the token to shared preferences, consumes the cached listener from
 * AuthRegistry, stops the load and calls onAuthFinished. Closing the page or pressing back also
 * removes the cached listener, so it cannot fire after the session ends.
 */
package com.sina.weibo.sdk.web.client;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import com.sina.weibo.sdk.auth.AuthListener;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthException;
import com.sina.weibo.sdk.utils.UrlUtils;
import com.sina.weibo.sdk.web.AuthRegistry;
import com.sina.weibo.sdk.web.WebViewListener;
import com.sina.weibo.sdk.web.param.AuthWebConfig;

/**
 * description: 授权页面的WebView客户端
 */
public final class AuthWebViewClient extends BaseWebViewClient {

    /**
     * Set by the first page start that matches the redirect URL, so the token is parsed and
     * onAuthFinished fires at most once even if the WebView starts that URL again.
     */
    private boolean redirectHandled = false;

    /**
     * Used to launch the SMS intent and to open shared preferences for the saved token.
     */
    private Context context;

    public AuthWebViewClient(WebViewListener listener, Context context, AuthWebConfig config) {
        super(listener, config);
        this.context = context;
    }

    @Override
    @TargetApi(Build.VERSION_CODES.N)
    public final boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest request) {
        // The API 24+ overload hands its URL to the same handler as the string overload.
        return handleCustomUrl(request.getUrl().toString());
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView webView, String url) {
        return handleCustomUrl(url);
    }

    /**
     * 处理自定义URL
     * @param url
     * @return true: 处理了url false: 没有处理url
     */
    private boolean handleCustomUrl(String url) {
        boolean result = false;
        // For "sms:5551234" the address extra becomes "5551234". Returning true stops the WebView
        // from loading the URL itself; false lets it load normally.
        if (url.startsWith("sms:")) { // 发送短信
            Intent sendIntent = new Intent(Intent.ACTION_VIEW);
            sendIntent.putExtra("address", url.replace("sms:", ""));
            sendIntent.setType("vnd.android-dir/mms-sms");
            context.startActivity(sendIntent);
            result = true;
        } else if (url.startsWith("sinaweibo://browser/close")) { // 页面回调，关闭页面
            closeAuthSession();
            result = true;
        }
        return result;
    }

    @Override
    public final void onPageStarted(WebView webView, String url, Bitmap bitmap) {
        Oauth2AccessToken accessAuthToken = null;
        // A prefix match, so redirect URLs carrying query parameters still match. It is checked
        // when the page starts, before the redirect target can load.
        if (url.startsWith(config.requestData.authInfo.redirectUrl) && !redirectHandled) {
            redirectHandled = true;
            Bundle bundle = UrlUtils.parseUrl(url);
            String error = bundle.getString("error");
            String errorCode = bundle.getString("error_code");
            String description = bundle.getString("error_description");
            AuthListener authListener = null;
            // The listener is fetched and removed before branching, so the key is cleared whether
            // the redirect carries an error or a token.
            if (config.requestData != null && !TextUtils.isEmpty(config.requestData.callbackKey)) {
                String cacheKey = config.requestData.callbackKey;
                AuthRegistry authRegistry = AuthRegistry.getInstance();
                authListener = authRegistry.getCachedAuth(cacheKey);
                authRegistry.removeCachedAuth(cacheKey);
            }
            // Either an "error" or an "error_code" parameter marks failure, and no token is built
            // or saved.
            if (error != null || errorCode != null) {
                if (authListener != null) {
                    new WeiboAuthException(errorCode, description);
                }
            } else {
                if (authListener != null) {
                    if (bundle != null) {
                        accessAuthToken = new Oauth2AccessToken();
                        accessAuthToken.mUid = Oauth2AccessToken.getString(bundle, "uid", "");
                        accessAuthToken.accessToken = Oauth2AccessToken.getString(bundle, "access_token", "");
                        String expiresIn = Oauth2AccessToken.getString(bundle, "expires_in", "");
                        // For expires_in "3600", expiresTime becomes now plus 3,600,000 ms. An
                        // empty value or "0" leaves expiresTime unset, and non-numeric text makes
                        // Long.parseLong throw.
                        if (!TextUtils.isEmpty(expiresIn) && !expiresIn.equals("0")) {
                            accessAuthToken.expiresTime = System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000L;
                        }
                        accessAuthToken.refreshToken = Oauth2AccessToken.getString(bundle, "refresh_token", "");
                        accessAuthToken.phoneNum = Oauth2AccessToken.getString(bundle, "phone_num", "");
                        accessAuthToken.bundle = bundle;
                    }
                    // The expiry is stored under "expires_in" as an absolute time in milliseconds,
                    // not as seconds. commit writes synchronously before the listener is told.
                    if (context != null && accessAuthToken != null) {
                        // 保存令牌到本地
                        SharedPreferences.Editor editor = context
                                .getSharedPreferences("com_weibo_sdk_android", Context.MODE_APPEND).edit();
                        editor.putString("uid", accessAuthToken.mUid);
                        editor.putString("access_token", accessAuthToken.accessToken);
                        editor.putString("refresh_token", accessAuthToken.refreshToken);
                        editor.putLong("expires_in", accessAuthToken.expiresTime);
                        editor.commit();
                    }
                }
            }
            // Stops the redirect page from loading, then reports completion on both the success
            // and the error path.
            webView.stopLoading();
            if (listener != null) {
                listener.onAuthFinished();
            }
        } else {
            // Any other URL, or a repeat of the redirect, gets the default handling.
            super.onPageStarted(webView, url, bitmap);
        }

    }

    @Override
    public final void onPageFinished(WebView webView, String url) {
        super.onPageFinished(webView, url);

        if (listener != null) {
            listener.onPageLoadFinished();
        }
    }


    @Override
    public final void onReceivedError(WebView webView, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(webView, request, error);
        if (listener != null) {
            error.getErrorCode();
            error.getDescription().toString();
            // Reports the URL of the request that failed.
            listener.onLoadError(webView, request.getUrl().toString());
        }
    }

    @Override
    public final void onReceivedError(WebView webView, int i, String s, String s1) {
        super.onReceivedError(webView, i, s, s1);
        if (listener != null) {
            // In this older overload, the last argument is the failing URL.
            listener.onLoadError(webView, s1);
        }
    }

    /**
     * 关闭WebView页面会话
     */
    @Override
    public final void closeAuthSession() {
        // Dropping the cached listener here means a later redirect with the same key finds nothing
        // to call.
        super.closeAuthSession();
        if (config.requestData != null && !TextUtils.isEmpty(config.requestData.callbackKey)) {
            String cacheKey = config.requestData.callbackKey;
            AuthRegistry authRegistry = AuthRegistry.getInstance();
            AuthListener listener = authRegistry.getCachedAuth(cacheKey);
            if (listener != null) {
                authRegistry.getCachedAuth(cacheKey);
            }
            authRegistry.removeCachedAuth(cacheKey);
        }
    }

    /**
     * 按返回键
     */
    @Override
    public final boolean onBackPressed() {
        // Returns true so the caller treats the back press as consumed after the session is
        // closed.
        closeAuthSession();
        if (listener != null) {
            listener.onAuthFinished();
        }
        return true;
    }
}
