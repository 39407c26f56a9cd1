/*
 * Appends every public parameter to each outgoing OkHttp request and then signs the query. Signing
 * sorts the query parameters, adds a millisecond timestamp and a trailing key pair, hashes that
 * string with Md5Utils, and appends the timestamp and the sign to the URL. After the chain
 * returns, the elapsed time and the final URL go to NetworkStatisticsHelper. The public parameter
 * map is the caller's own instance, not a copy.
 */
package com.norberel.common.network;

import android.text.TextUtils;

import com.norberel.common.util.Md5Utils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * <p>公共参数拦截器</p>
 * <p>1，所有请求添加公共Get参数</p>
 * <p>2，统计请求开始时间</p>
 */
public class CommonInterceptor implements Interceptor {

    /**
     * sign值
     */
    public static final String SIGN      = "sign";
    /**
     * 当前时间戳
     */
    public static final String TIMESTAMP = "timestamp";
    // 私钥key值
    public static final String KEY = "key";
    /**
     * Placed last in the signed string as key=value; the shown code never adds it to the URL.
     */
    public static final String PRIVATEKEY = "YOUR_PRIVATE_KEY";

    private Map<String, String> mPubParams;

    public CommonInterceptor(Map<String, String> params) {
        mPubParams = params;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        // Taken before proceed, so the duration covers the whole downstream chain, including the
        // network round trip.
        long requestStartTime = System.currentTimeMillis();

        Request request = chain.request();
        Response response = null;
        // A null or empty map sends the request unchanged: no signing, no timestamp.
        if (mPubParams != null && mPubParams.size() > 0) {
            Map<String, String> paramsMap = mPubParams;
            HttpUrl.Builder builder = request.url().newBuilder();
            for (Map.Entry<String, String> entry : paramsMap.entrySet()) {
                // Added as already encoded, so values are used as given; a name already in the URL
                // is added again rather than replaced.
                builder.addEncodedQueryParameter(entry.getKey(), entry.getValue());
            }
            HttpUrl newHttpUrl = builder.build();
            // Signing runs after the public parameters are added, so they are part of the signed
            // string.
            newHttpUrl = signApiMd5(newHttpUrl);

            // Method and body are carried over; only the URL changes.
            request = request.newBuilder()
                    .method(request.method(), request.body())
                    .url(newHttpUrl)
                    .build();
            response = chain.proceed(request);
        } else {
            response = chain.proceed(request);
        }

        // 统计网络请求接口耗时
        try {
            long duration = System.currentTimeMillis() - requestStartTime;
            // The key is the rewritten URL, including public parameters, timestamp and sign; any
            // failure here is printed and never changes the returned response.
            NetworkStatisticsHelper.getInstance().addRequestStatistics(request.url().url().toString(), duration);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return response;
    }

    /**
     * Splits on & and then =; pieces that do not split into exactly two parts, such as "a", "a="
     * or "a=b=c", are dropped. Null or empty input gives an empty map.
     */
    private Map<String, String> getUrlParams(String url) {
        HashMap<String, String> map = new HashMap<String, String>(0);
        if (TextUtils.isEmpty(url)) {
            return map;
        }
        String[] urlParts = url.split("&");
        for (int i = 0; i < urlParts.length; i++) {
            String param = urlParts[i];
            String[] keyAndValue = param.split("=");
            if (keyAndValue.length == 2) {
                map.put(keyAndValue[0], keyAndValue[1]);
            }
        }
        return map;
    }

    /**
     * 生成签名
     *
     * @param httpUrl HttpUrl
     */
    private HttpUrl signApiMd5(HttpUrl httpUrl) {
        // 获取当前时间戳
        long currentTimestamp = System.currentTimeMillis();
        // 生成签名
        String sign_str = md5ApiToStr(sortApiToMap(httpUrl), currentTimestamp);

        // This timestamp is the same value that was put into the signed string.
        httpUrl = httpUrl.newBuilder()
                .addEncodedQueryParameter(TIMESTAMP, String.valueOf(currentTimestamp))
                .addEncodedQueryParameter(SIGN, sign_str)
                .build();

        return httpUrl;
    }

    /**
     * 将URL中的参数按ASCII字典顺序排列
     *
     * @param httpUrl HttpUrl
     */
    private Map<String, String> sortApiToMap(HttpUrl httpUrl) {
        // Each name appears once; for a repeated name, queryParameter returns its first value, so
        // only that value is signed.
        Set<String> set = httpUrl.queryParameterNames();
        // TreeMap orders keys by String comparison, which gives the ASCII order of the signed
        // string.
        Map<String, String> map = new TreeMap<>();
        if (set != null) {
            Iterator<String> iterator = set.iterator();
            while (iterator.hasNext() && iterator != null) {
                String key = iterator.next();
                if (TextUtils.isEmpty(key)) {
                    continue;
                }
                String value = httpUrl.queryParameter(key);
                if (value == null) {
                    continue;
                }
                map.put(key, value);
            }
        }
        return map;
    }

    /**
     * 将排序后的URL中的参数按照标准格式拼接成字符串，最后在尾部添加私钥KEY
     */
    private String md5ApiToStr(Map<String, String> map, long currentTimestamp) {
        StringBuilder builder = new StringBuilder();
        // The timestamp takes its sorted place: {a=1, z=2} with timestamp 1000 gives
        // "a=1&timestamp=1000&z=2&key=…".
        map.put(TIMESTAMP, String.valueOf(currentTimestamp));
        for (Map.Entry<String, String> entry : map.entrySet()) {
            builder.append(entry.getKey()).append("=").append(entry.getValue()).append("&");
        }
        builder.append(KEY).append("=").append(PRIVATEKEY);

        String sign_src = builder.toString();
        // The string always holds at least the key pair, so the MD5 branch is the one taken.
        String sign64 = TextUtils.isEmpty(sign_src) ? "" : Md5Utils.md5(sign_src);

        return sign64;
    }

}
