/*
 * Base WebViewClient that stores the listener and auth config its subclasses read. It also
 * provides two hooks, closeAuthSession and onBackPressed, which do nothing here. Both URL override
 * methods defer to the platform default, which lets the WebView load the URL.
 */
package com.sina.weibo.sdk.web.client;

import android.annotation.TargetApi;
import android.os.Build;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.sina.weibo.sdk.web.WebViewListener;
import com.sina.weibo.sdk.web.param.AuthWebConfig;

/**
 * description: WebViewClient基类
 */
public abstract class BaseWebViewClient extends WebViewClient {

    protected WebViewListener listener;

    /**
     * Subclasses read the redirect URL and callback key from this.
     */
    protected AuthWebConfig config;

    /**
     * 构造函数
     * @param listener webview执行过程的监听器
     * @param config WebView配置
     */
    public BaseWebViewClient(WebViewListener listener, AuthWebConfig config) {
        this.listener = listener;
        this.config = config;
    }

    @Override
    @TargetApi(Build.VERSION_CODES.N)
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        if (listener != null) {
            request.getUrl().toString();
        }
        return super.shouldOverrideUrlLoading(view, request);
    }


    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, String s) {
        return super.shouldOverrideUrlLoading(webView, s);
    }

    /**
     * 关闭WebView页面会话
     */
    public void closeAuthSession() {
    }

    /**
     * 按返回键
     */
    public boolean onBackPressed() {
        // False means the back press is not consumed, so the host keeps its usual back behaviour.
        return false;
    }
}
