/*
 * Holds the outcome of one request: a server code where 0 means success, the HTTP code in netCode,
 * any throwable, and a list of Message entries with a session id. SRetrofit sets code to
 * CODE_NONET or CODE_RESPONSE_FAILED when no server status exists, and the static lookups find
 * messages by the value mapped under a key.
 */
package com.norberel.common.network;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class Status {

    /**
     * Sentinel codes set locally rather than read from a response; isNoNet and isResponseFailed
     * test for them, and since neither equals 0, isSuccess is false for both.
     */
    public static final int CODE_NONET = 999999999;
    public static final int CODE_RESPONSE_FAILED = 999999998;

    public int code;
    public int netCode;

    public Throwable exp;

    public List<Message> message;
    public String sessionId;

    public Status() {
    }

    public Status(int code, List<Message> msg, String sessionId) {
        this.code = code;
        this.message = msg;
        this.sessionId = sessionId;
    }

    public String getFirstMsg() {
        return message == null || message.size() <= 0 ? "" : message.get(0).message;
    }

    public Message getFirstMessage() {
        return message == null || message.size() <= 0 ? null : message.get(0);
    }

    public boolean isMessageEmpty() {
        return message == null || message.isEmpty();
    }

    public Message getMessage(String key, String value) {
        return getMessage(this.message, key, value);
    }

    /**
     * Returns the first message whose value for key equals value; an empty or missing mapped value
     * never matches, so an empty value finds nothing.
     */
    public static Message getMessage(List<Message> msgList, String key, String value) {
        if (msgList == null || msgList.isEmpty()) {
            return null;
        }

        Iterator<Message> iterator = msgList.iterator();
        while (iterator.hasNext()) {
            Message msg = iterator.next();
            final String m_key = msg.getMapValue(key);
            if (!TextUtils.isEmpty(m_key) && m_key.equals(value)) {
                return msg;
            }
        }

        return null;
    }

    /**
     * Returns null for a null or empty list but an empty list when nothing matches, so callers
     * must handle both.
     */
    public static List<Message> getMessages(List<Message> msgList, String key, String value) {
        List<Message> result = null;
        if (msgList == null || msgList.isEmpty()) {
            return result;
        }

        result = new ArrayList<>();
        for (Message msg : msgList) {
            final String m_key = msg.getMapValue(key);
            if (!TextUtils.isEmpty(m_key) && m_key.equals(value)) {
                result.add(msg);
            }
        }

        return result;
    }

    public boolean isSuccess() {
        return code == 0;
    }

    public boolean isResponseFailed() {
        return code == CODE_RESPONSE_FAILED;
    }

    public boolean isNoNet() {
        return code == CODE_NONET;
    }

    public static Status noNetStatus() {
        final Status status = new Status();
        status.code = CODE_NONET;
        return status;
    }

    @Override
    public String toString() {
        // Omits netCode, exp and the message list.
        final StringBuffer tmp = new StringBuffer("status[");
        tmp.append("code=" + this.code);
        tmp.append(", sessionId=" + this.sessionId);
        tmp.append("]");
        return tmp.toString();
    }
}
