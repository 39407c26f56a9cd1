/*
 * Holds one log entry's fields as plain strings. LogManager.buildRecord fills them, and
 * writeRecord numbers the entry and prints the fields in a fixed order.
 */
package com.norberel.eat.global.log;

/**
 * count stays 0 until writeRecord assigns the entry number.
 */
public final class LogRecord {
    /**
     * 发生时间
     */
    public String time;

    /**
     * 页面错误类型
     */
    public String pageErrorType;

    /**
     * 发生页面
     */
    public String page;

    /**
     * 访问路径
     */
    public String accessPath;

    /**
     * 网络状态和类型
     */
    public String networkState;

    /**
     * 接口请求的URL
     */
    public String requestUrl;

    /**
     * 接口网络状态
     */
    public String interfaceStatus;

    /**
     * 接口返回的数据
     */
    public String responseData;

    /**
     * 记录编号
     */
    public int count;

    /**
     * 请求接口耗时，毫秒单位
     */
    public String consumeTime;
}
