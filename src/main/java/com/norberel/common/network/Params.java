/*
 * Fluent settings for the network module: base URL, HTTP or HTTPS mode, and public parameters. The
 * mode rewrites the base URL's scheme when it is read.
 */
package com.norberel.common.network;

import java.util.Map;

/**
 * <p>网络请求模块所需参数</p>
 */
public class Params {

    /**
     * HTTP模式
     */
    public static final int MODE_HTTP = 0;
    /**
     * HTTPS模式
     */
    public static final int MODE_HTTPS = 1;

    /**
     * HTTP默认使用HTTP模式
     */
    public static int MODE_HTTP_DEFAULT = MODE_HTTP;

    /**
     * Reads MODE_HTTP_DEFAULT at construction, so changing that static field affects only
     * instances created later.
     */
    private int     mHttpMode = MODE_HTTP_DEFAULT;
    private String  mBaseUrl;

    private Map<String, String> mPubParams;

    public Params baseUrl(String baseUrl) {
        this.mBaseUrl = baseUrl;
        return this;
    }

    public String getBaseUrl() {
        return mBaseUrl;
    }

    public String getResultBaseUrl() {
        String baseUrl = mBaseUrl;
        return isHttps() ? baseUrl.replace("http:", "https:") : baseUrl.replace("https:", "http:");
    }

    public Params httpMode(int httpMode) {
        this.mHttpMode = httpMode;
        return this;
    }

    public boolean isHttps() {
        return mHttpMode == MODE_HTTPS;
    }

    public Map<String, String> getPubParams() {
        return mPubParams;
    }

    public Params setPubParams(Map<String, String> params) {
        this.mPubParams = params;
        return this;
    }

    public Params copy() {
        Params params = new Params();
        params.httpMode(mHttpMode);
        params.baseUrl(mBaseUrl);
        // The new instance shares the same map object.
        params.setPubParams(mPubParams);
        return params;
    }

}
