/*
 * Static predicates that each test an integer coupon status against one fixed code, returning
 * false for every other value, zero included.
 */
package com.norberel.eat.personal.coupon;

// coupon status 1: unused, 2: used, 3: expired
public final class CouponStatusUtils {
    public static boolean isStatusUnused(int couponStatus) {
        return couponStatus == 1;
    }

    public static boolean isStatusUsed(int couponStatus) {
        return couponStatus == 2;
    }

    public static boolean isStatusExpired(int couponStatus) {
        return couponStatus == 3;
    }
}
