package com.sina.weibo.sdk.utils;

import android.os.Bundle;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * Stand-in for the Weibo SDK: reads the parameters of a redirect URL, from its query and its
 * fragment, into a Bundle.
 */
public class UrlUtils {

    public static Bundle parseUrl(String url) {
        Bundle bundle = new Bundle();
        int start = url.indexOf('?');
        if (start < 0) {
            start = url.indexOf('#');
        }
        if (start >= 0) {
            for (String pair : url.substring(start + 1).split("[&#]")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    try {
                        bundle.putString(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                                URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                    } catch (UnsupportedEncodingException ignored) {
                    }
                }
            }
        }
        return bundle;
    }
}
