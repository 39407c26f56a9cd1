/*
 * Holds the phone model and OS release printed in each day's log file header.
 */
package com.norberel.eat.global.log;

public final class DeviceInfo {
    /**
     * 设备型号
     */
    public String model;

    /**
     * 系统版本
     */
    public String systemVersion;
}
