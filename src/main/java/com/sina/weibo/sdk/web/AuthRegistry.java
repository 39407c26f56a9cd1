/*
 * Keeps one process-wide map from callback keys to auth listeners, and every access goes through
 * synchronized methods so threads share a consistent map. The auth web client looks a listener up
 * by its key and then removes it, so each key is used up once its result is handled.
 */
package com.sina.weibo.sdk.web;

import android.text.TextUtils;

import com.sina.weibo.sdk.auth.AuthListener;

import java.util.HashMap;
import java.util.Map;

/**
 * 应用认证回调注册管理器
 */
public final class AuthRegistry {

    private static AuthRegistry instance;

    private Map<String, AuthListener> authCache = new HashMap<>();

    /**
     * 私有构造函数，隐藏
     */
    private AuthRegistry() {
    }

    /**
     * 获得认证注册管理器的实例
     * @return
     */
    public static synchronized AuthRegistry getInstance() {
        // The check runs inside the synchronized method, so two threads cannot each create an
        // instance.
        if (null == instance) {
            instance = new AuthRegistry();
        }
        return instance;
    }

    /**
     * 从缓存中获取认证回调
     * @param cacheKey 缓存键
     * @return
     */
    public synchronized final AuthListener getCachedAuth(String cacheKey) {
        AuthListener result = null;
        // Null or empty keys return null without touching the map.
        if (!TextUtils.isEmpty(cacheKey)) {
            result = authCache.get(cacheKey);
        }
        return result;
    }

    /**
     * 从缓存中移除认证回调
     * @param cacheKey 缓存键
     */
    public synchronized final void removeCachedAuth(String cacheKey) {
        if (!TextUtils.isEmpty(cacheKey)) {
            authCache.remove(cacheKey);
        }
    }
}
