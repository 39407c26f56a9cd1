/*
 * Resolves the base URLs for API requests, mobile web pages and images, and a few full page URLs
 * built on them. The DEBUG flag picks between fixed online hosts and mutable dev hosts. The dev
 * hosts and the HTTP mode are static fields changed through the setters, which
 * DevConfigPanel.applyHostConfig calls. Every getter reads DEBUG at call time, so a later change
 * takes effect on the next call.
 */
package com.norberel.eat.global;

import com.norberel.eat.location.state.StoreSelection;

/**
 * App Host 配置
 */

public final class HostConfig {
    // 线上Host
    private static final String ONLINE_HOST = "https://mapi.sampleco.example/";
    // 线上Web
    private static final String ONLINE_WEB_HOST = "https://m.sampleco.example/";
    // 线上图片服务器
    private static final String ONLINE_IMG_HOST = "https://image.sampleco.example/";

    // 为true时使用开发Host，默认使用线上Host
    public static boolean DEBUG = false;

    // 默认开发Host
    public static String DEFAULT_DEV_HOST = "http://app-dev-01.pek1.internal.sampleco.example:8080/";
    // 默认开发Web, 移动商城开发web
    public static String DEFAULT_DEV_WEB_HOST = "http://devm.sampleco.example/";
    // 默认开发图片服务, 商品图片开发服务
    public static String DEFAULT_DEV_IMG_HOST = "http://img-dev.internal.sampleco.example:8080/";

    // 1 表示 Https
    public static int HTTP_MODE_CURR = 0;


    // 获取当前请求Host
    public static String getHost() {
        return DEBUG ? DEFAULT_DEV_HOST : ONLINE_HOST;
    }

    /**
     * Only affects getHost while DEBUG is true; with DEBUG false the online host is returned
     * regardless.
     */
    public static void setDevHost(String devHost) {
        DEFAULT_DEV_HOST = devHost;
    }

    // 获取移动商城Web
    public static String getWebHost() {
        return DEBUG ? DEFAULT_DEV_WEB_HOST : ONLINE_WEB_HOST;
    }

    public static void setDevWebHost(String devHost) {
        DEFAULT_DEV_WEB_HOST = devHost;
    }

    // 获取图片服务
    public static String getImgHost() {
        return DEBUG ? DEFAULT_DEV_IMG_HOST : ONLINE_IMG_HOST;
    }

    public static void setImgHost(String devHost) {
        DEFAULT_DEV_IMG_HOST = devHost;
    }

    // Web端分享活动地址
    public static String getShareActivityUrl() {
        return getWebHost() + "mstation/activity/shareActivity";
    }

    // 商品详情web页面
    public static String getProductDetailUrl() {
        // The result still holds a %d placeholder, so callers must String.format it with a numeric
        // product id.
        return getWebHost() + "mstation/product/detail?productId=%d";
    }

    // 门店id
    public static long getCurrentStoreId() {
        // Read from the StoreSelection singleton on each call, not cached here.
        return StoreSelection.getInstance().storeId;
    }

    public static void setHttpModeCurr(int mode) {
        HTTP_MODE_CURR = mode;
    }

    public static boolean isHttps() {
        // Only mode 1 counts as HTTPS; 0 and any other value mean plain HTTP.
        return HTTP_MODE_CURR == 1;
    }

    public static boolean isProdHost() {
        // True whenever DEBUG is false, and also when DEBUG is true but the dev host was set to
        // the exact online host string.
        return ONLINE_HOST.equals(getHost());
    }
}
