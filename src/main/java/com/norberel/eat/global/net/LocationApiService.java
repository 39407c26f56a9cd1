/*
 * Retrofit interface for finding stores by city and coordinates and for the address used on the
 * user's latest order.
 */
package com.norberel.eat.global.net;

import com.norberel.common.network.RequestResult;
import com.norberel.eat.location.domain.OutStoreInfo;
import com.norberel.eat.location.domain.OutStoreLoc;
import com.norberel.eat.location.domain.UserAddr;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface LocationApiService {

    /**
     * Unlike the other paths this one has no leading slash, so Retrofit resolves it against the
     * base URL's own path instead of the host root.
     */
    @GET("mapi/store/list")
    Call<RequestResult<List<OutStoreInfo>>> getStoreList(@Query("city") long cityId, @Query("latitude") double lat, @Query("longitude") double lon);

    @GET("/mapi/member/addressBook/latelyOrder")
    Call<RequestResult<UserAddr>> getLastedOrderAddr();

    /**
     * Coordinates are sent as decimal query values, with no store or city id.
     */
    @GET("/mapi/member/addressBook/store")
    Call<RequestResult<OutStoreLoc>> getStore(@Query("latitude") double lat, @Query("longitude") double lon);

}
