package com.sina.weibo.sdk.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Stand-in for the Weibo SDK: the MD5 digest of a text, in lower-case hex; no text (an app without
 * a signature, as under a test host) has none.
 */
public class MD5 {

    public static String hexdigest(String text) {
        return text == null ? null : hexdigest(text.getBytes());
    }

    public static String hexdigest(byte[] bytes) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
