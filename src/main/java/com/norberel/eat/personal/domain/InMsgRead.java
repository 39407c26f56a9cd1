/*
 * Request body that carries only the id of the message to mark as read.
 */
package com.norberel.eat.personal.domain;

/**
 * 标记消息已读的请求
 */
public class InMsgRead {

    private long id;

    public InMsgRead(long id) {
        this.id = id;
    }

    public long getId() {
        return id;
    }
}
