/*
 * Retrofit interface for app-wide calls: client configuration, server time, the visitor session,
 * upgrade info, and push registration and click counting. Each method returns a Call that the
 * caller must enqueue or execute, with the payload wrapped in RequestResult.
 */
package com.norberel.eat.global.net;

import com.norberel.common.network.RequestResult;
import com.norberel.eat.global.config.ConfigData;
import com.norberel.eat.global.domain.JPushClick;
import com.norberel.eat.global.domain.JPushReq;
import com.norberel.eat.home.domain.OutUpgradeInfo;
import com.norberel.eat.personal.domain.OutServerTime;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface GlobalApiService {

    /**
     * zkVersion goes into the query string, and Retrofit leaves the parameter out when it is null.
     */
    @GET("/mapi/client/config")
    Call<RequestResult<ConfigData>> getConfigData(@Query("zkVersion") String zkVersion);

    @GET("/mapi/currentTime")
    Call<RequestResult<OutServerTime>> getServerTime();

    @GET("/mapi/session")
    Call<RequestResult<String>> getVisitorInfo();

    @GET("/mapi/cms/getUpgradeVersion")
    Call<RequestResult<OutUpgradeInfo>> getUpgradeVersion();

    /**
     * The request object is serialised as the body by the converter configured on the Retrofit
     * instance.
     */
    @POST("/mapi/message/jpush")
    Call<RequestResult<Object>> postJPushRegisterId(@Body JPushReq body);

    @POST("/mapi/message/clickCount")
    Call<RequestResult<Object>> pushClickCount(@Body JPushClick body);
}
