/*
 * Callbacks for a typed request: success gets the unwrapped data with its Status, failure gets the
 * Status and the cause, and the nested listener sees every result.
 */
package com.norberel.common.network;

import retrofit2.Call;

/**
 * <p>反馈结果返回监听</p>
 */
public interface IRequestListener<T> {

    void onSuccess(Call<RequestResult<T>> call, T data, Status status);

    void onFailed(Call<RequestResult<T>> call, Status status, Throwable throwable);

    /**
     * <p>全局请求反馈监听</p>
     */
    interface IGlobalRequestListener {

        <T> void onRequestResult(String invoker, RequestResult<T> result, Throwable throwable);

    }

}
