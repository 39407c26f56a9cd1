/*
 * Holds one check, true only when the type is 4.
 */
package com.norberel.eat.personal.order;

public final class OrderTypeCheck {

    public static boolean isType4(int type) {
        return 4 == type;
    }
}
