/*
 * Carries a push registration id, device id and push provider name in package-visible fields set
 * at construction.
 */
package com.norberel.eat.global.domain;

public class JPushReq {
    String registrationId;
    String deviceId;
    String pushCompany;

    public JPushReq(String registrationId, String deviceId, String pushCompany) {
        this.registrationId = registrationId;
        this.deviceId = deviceId;
        this.pushCompany = pushCompany;
    }
}
