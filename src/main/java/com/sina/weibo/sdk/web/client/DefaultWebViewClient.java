/*
 * A WebViewClient with no URL interception or redirect parsing. Page starts and URL loading use
 * the base defaults. The listener hears only of finished page loads and of load errors, together
 * with the failing URL.
 */
package com.sina.weibo.sdk.web.client;

import android.graphics.Bitmap;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import com.sina.weibo.sdk.web.WebViewListener;
import com.sina.weibo.sdk.web.param.AuthWebConfig;

/**
 * description: 默认的WebView客户端
 */
public final class DefaultWebViewClient extends BaseWebViewClient {

    public DefaultWebViewClient(WebViewListener listener, AuthWebConfig config) {
        super(listener, config);
    }

    @Override
    public final void onPageStarted(WebView webView, String url, Bitmap bitmap) {
        super.onPageStarted(webView, url, bitmap);
    }

    @Override
    public final void onPageFinished(WebView webView, String url) {
        // Calls super first, then notifies the listener that the page has finished loading.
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
            // On API 23+ this callback fires for any failed resource, so the URL may belong to a
            // subresource such as an image rather than to the main page.
            listener.onLoadError(webView, request.getUrl().toString());
        }
    }

    @Override
    public final void onReceivedError(WebView webView, int i, String s, String s1) {
        super.onReceivedError(webView, i, s, s1);
        if (listener != null) {
            // In this older overload, the last argument is the failing URL, which is passed on to
            // the listener.
            listener.onLoadError(webView, s1);
        }
    }
}
