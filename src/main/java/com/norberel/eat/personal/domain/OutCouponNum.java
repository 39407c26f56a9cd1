/*
 * Read-only coupon count; getCouponNum returns the couponCount field.
 */
package com.norberel.eat.personal.domain;

/**获取我的代金券数量
 */
public class OutCouponNum {
    private int couponCount;

    public int getCouponNum() {
        return couponCount;
    }
}
