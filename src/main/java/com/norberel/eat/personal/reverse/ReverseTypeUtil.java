/*
 * Sorts reverse-order type codes: 1 counts as a refund and 3 as an exchange; any other value
 * matches neither.
 */
package com.norberel.eat.personal.reverse;

public final class ReverseTypeUtil {

    public static boolean isRefund(int type) {
        return type == 1;
    }

    public static boolean isExchange(int type) {
        return type == 3;
    }
}
