package com.sina.weibo.sdk.web;

import android.webkit.WebView;

/**
 * description: Webview执行过程的监听器
 */
public interface WebViewListener {

    /**
     * 认证完毕
     */
    void onAuthFinished();

    /**
     * 页面加载失败
     *
     * @param webView
     * @param url
     */
    void onLoadError(WebView webView, String url);

    /**
     * 页面加载完毕
     */
    void onPageLoadFinished();
}
