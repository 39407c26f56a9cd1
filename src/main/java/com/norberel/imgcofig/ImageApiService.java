/*
 * Retrofit call that fetches image config data, sending the known image version as the
 * imageVersion query.
 */
package com.norberel.imgcofig;

import com.norberel.common.network.RequestResult;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface ImageApiService {
    @GET("/mapi/image/relation")
    Call<RequestResult<ImageConfigData>> getImgConfigData(@Query("imageVersion") Integer version);
}
