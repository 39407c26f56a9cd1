/*
 * Response envelope with code, messages, data and session id; getStatus turns code, messages and
 * session id into a Status.
 */
package com.norberel.common.network;

import java.util.List;

/**
 * <p>网络请求返回</p>
 */
public class RequestResult<T> {

    /**
     * 错误code
     */
    public int           code;
    /**
     * 错误提示信息
     */
    public List<Message> message;
    /**
     * 返回数据实体
     */
    public T             data;
    /**
     * 全局SessionId
     */
    public String        sessionId;

    /**
     * Transient, so Java serialization skips it. It is built on the first getStatus and then
     * cached, so later field changes are not reflected.
     */
    private transient Status status;

    public Status getStatus() {
        if (status == null) {
            status = new Status(code, message, sessionId);
        }
        return status;
    }

}
