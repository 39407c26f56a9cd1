/*
 * Computes the MD5 of a string's UTF-8 bytes as uppercase hex, either the full 32 characters or
 * the middle 16.
 */
package com.norberel.common.util;

import android.text.TextUtils;

import java.security.MessageDigest;

public final class Md5Utils {
    private static final String[] HEX_DIGITS = {
            "0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "a", "b", "c", "d", "e", "f"
    };

    public final static String md5Sixteen(String s) {
        String md5String = md5Hex(s, "utf-8");
        String result = "";
        if (TextUtils.isEmpty(md5String)) {
            return result;
        }
        try {
            // Characters 8 to 23 of the 32-character digest give the 16-character form. A shorter
            // string from the fallback path throws here, and the result is then empty.
            result = md5String.substring(8, 24);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public final static String md5(String s) {
        return md5Hex(s, "utf-8");
    }

    private static String md5Hex(String source, String s) {
        String targetString = source;
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(targetString.getBytes(s));
            byte[] resultByte = md.digest();
            StringBuilder resultBuilder = new StringBuilder();
            for (byte singleByte : resultByte) {
                // Java bytes are signed, so adding 256 maps -1 to 255. That splits into 15 and 15
                // and prints as ff.
                int n = singleByte;
                if (n < 0)
                    n += 256;
                int d1 = n / 16;
                int d2 = n % 16;
                resultBuilder.append(HEX_DIGITS[d1] + HEX_DIGITS[d2]);
            }
            targetString = resultBuilder.toString();
        } catch(Exception e) {
            e.printStackTrace();
        }
        return targetString.toUpperCase();
    }
}
