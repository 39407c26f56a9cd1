/*
 * Carries one timestamp from the server, readable only through its getter.
 */
package com.norberel.eat.personal.domain;

/**
 * 服务器时间
 */
public class OutServerTime {

    /** 毫秒 */
    private long currentTime;

    public long getCurrentTime() {
        return currentTime;
    }
}
