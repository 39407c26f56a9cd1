/*
 * Keeps the latest duration per URL in a lazily created map. CommonInterceptor fills it, and
 * getConsumeTimeByUrl reads an entry once and removes it. Only getInstance is synchronized; the
 * map is a plain HashMap.
 */
package com.norberel.common.network;

import android.text.TextUtils;

import com.norberel.common.log.Logger;

import java.util.HashMap;
import java.util.Map;

public class NetworkStatisticsHelper {

    private Map<String, Long> mRequestInfoMap;
    private static NetworkStatisticsHelper mInstance;


    private NetworkStatisticsHelper() {
    }

    public synchronized static NetworkStatisticsHelper getInstance() {
        if (null == mInstance) {
            mInstance = new NetworkStatisticsHelper();
        }
        return mInstance;
    }

    /**
     * <p>增加统计，统计数据包括</p>
     * <p>1，url接口</p>
     * <p>2,耗时时间</p>
     */
    public void addRequestStatistics(String url, long timeConsume) {
        if (TextUtils.isEmpty(url)) {
            return;
        }

        String mUrlPath = url.toLowerCase();
        // URLs ending in .jpg, .jpeg or .png are skipped; the check ignores case, but the stored
        // key keeps the original case.
        if (mUrlPath.endsWith(".jpg") || mUrlPath.endsWith(".jpeg") || mUrlPath.endsWith(".png")) {
        } else {
            if (mRequestInfoMap != null) {
            } else {
                mRequestInfoMap = new HashMap<>();
            }

            Logger.info(getClass().getSimpleName(), " addRequestStatistics url = " + url + ", consumeTime = " + timeConsume);
            // A repeated URL overwrites its earlier duration.
            mRequestInfoMap.put(url, timeConsume);
        }
    }

    /**
     * 获取请求接口耗时
     */
    public long getConsumeTimeByUrl(String url) {
        // Returns -1 if nothing was ever recorded or url is empty, and 0 if this URL has no entry.
        // Otherwise it returns the stored time and removes it, so a second read gives 0.
        long consumeTime = -1;
        if (mRequestInfoMap == null || TextUtils.isEmpty(url)) {
        } else {
            consumeTime = 0;
            if (mRequestInfoMap.containsKey(url)) {
                consumeTime = mRequestInfoMap.remove(url);
            }
        }
        return consumeTime;
    }

}
