/*
 * Parses numbers leniently, returning 0 for null or malformed text, and splits strings into groups
 * of four characters with a separator between them.
 */
package com.norberel.common.util;

import android.text.TextUtils;

public final class StringUtils {
    public static long parseLong(String stringValue) {
        long param = 0;
        try {
            // Null, blank, non-numeric or out-of-range text throws and is swallowed, so a result
            // of 0 can't be told apart from a real zero.
            param = Long.valueOf(stringValue);
        } catch (Exception e) {
        }
        return param;
    }

    public static int parseInt(String stringValue) {
        int param = 0;
        try {
            param = Integer.valueOf(stringValue);
        } catch (Exception e) {
        }
        return param;
    }

    public static String insertSeparator(String cardNumber, String separator) {
        if (TextUtils.isEmpty(cardNumber)) {
            return "";
        }
        int number = cardNumber.length();
        if (number <= 4) {
            return cardNumber;
        }
        // For example, "ABCDEFGHIJ" with "-" has length 10, giving 2 full groups plus a remainder,
        // so size 3 and the result "ABCD-EFGH-IJ".
        int num = (number / 4);
        boolean result = (number % 4 != 0);
        int size = result ? num + 1 : num;
        StringBuffer sb = new StringBuffer();
        try {
            for (int index = 0, segment; index < size; index++) {

                segment = (index + 1) * 4;
                // Clamps the last group's end to the string length so a short final group doesn't
                // overrun.
                segment = segment > number ? number : segment;
                sb.append(cardNumber.substring(index * 4, segment));
                if (index != (size - 1)) {
                    sb.append(separator);
                }
            }
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return cardNumber;
        }
    }
}
