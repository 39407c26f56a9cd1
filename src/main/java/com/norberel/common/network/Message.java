/*
 * Serializable message entry with a code, text and optional named parameters, as listed in
 * RequestResult.
 */
package com.norberel.common.network;

import java.io.Serializable;
import java.util.Map;

/**
 * <p>消息提示</p>
 */
public class Message implements Serializable {

    public int code;
    public String message;
    public Map<String, String> params;

    public String getMapValue(String key) {
        // Gives an empty string when params is null, but null when the key is missing.
        return params == null ? "" : params.get(key);
    }

    @Override
    public String toString() {
        return super.toString();
    }
}
