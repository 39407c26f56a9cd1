/*
 * Login response holding one flag for whether coupons were gifted.
 */
package com.norberel.eat.personal.domain;

import java.io.Serializable;

public class LoginResult implements Serializable {
    public int giftBack;//是否包含送券 0不包含  1 包含
}
