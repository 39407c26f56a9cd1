package com.norberel.common.mvp;

/**
 * 消费者接口
 */
public interface Consumer<P> {
    /**
     * 接收
     * @param payload 接收的数据
     */
    void accept(P payload);
}
