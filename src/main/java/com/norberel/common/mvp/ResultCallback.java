/*
 * Single-method callback that hands one result of type T to a listener.
 */
package com.norberel.common.mvp;

/**
 * 结果通知
 */
public interface ResultCallback<T>
{
    void onResult(T data);
}
