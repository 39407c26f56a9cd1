/*
 * Login request holding mobile, verification code and merge type, fixed at construction with no
 * accessors.
 */
package com.norberel.eat.personal.domain;

public class InLoginReq {

    public InLoginReq(String mobile, String verifyCode, int mergeType) {
        this.mobile = mobile;
        this.verifyCode = verifyCode;
        this.mergeType = mergeType;
    }

    String mobile;
    String verifyCode;
    int mergeType;
}
