/*
 * Turns a JSON string into a code and data pair. Null or empty text gives null; text that is not
 * valid JSON gives an object still holding its defaults.
 */
package com.sina.weibo.sdk.web;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * api返回实体类
 */
public final class ApiResponse {
    /**
     * Default kept when the JSON has no integer "code" field or cannot be parsed.
     */
    public int code = -2;
    public String data;

    private ApiResponse() {
    }

    public static ApiResponse fromJson(String json) {
        ApiResponse apiResponse = null;
        if (!TextUtils.isEmpty(json)) {
            apiResponse = new ApiResponse();
            try {
                JSONObject jsonObject = new JSONObject(json);
                apiResponse.code = jsonObject.optInt("code", -2);
                apiResponse.data = jsonObject.optString("data", "");
            } catch (JSONException ignore) {
            }
        }
        return apiResponse;
    }
}
