/*
 * Mutable holder that pairs a string message type with a typed payload, so one event class can
 * carry many kinds of message through MBus; both fields stay null until set.
 */
package com.pellarix.framework.eventbus;

/**
 * 带消息类型的通用事件
 */
public class MBusEvent<T> {

    private String msgType;
    private T data;

    public String getMsgType() {
        return msgType;
    }

    public void setMsgType(String msgType) {
        this.msgType = msgType;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
