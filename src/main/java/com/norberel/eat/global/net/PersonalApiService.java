/*
 * Retrofit interface for the member area: login and logout, profile, delivery addresses, messages,
 * coupons, points, deliverable areas, orders, invoices, and reverse records with their image
 * uploads. Every method returns an unexecuted Call whose payload is wrapped in RequestResult, and
 * the caller chooses to enqueue or execute it.
 */
package com.norberel.eat.global.net;

import com.norberel.common.network.RequestResult;
import com.norberel.eat.location.domain.OutCheckAddr;
import com.norberel.eat.location.domain.OutCitiesInfo;
import com.norberel.eat.location.domain.OutStoreInfo;
import com.norberel.eat.location.domain.UserAddr;
import com.norberel.eat.personal.domain.InInvoiceFill;
import com.norberel.eat.personal.domain.InLoginReq;
import com.norberel.eat.personal.domain.InMsgRead;
import com.norberel.eat.personal.domain.InReverseAmount;
import com.norberel.eat.personal.domain.InReverseFill;
import com.norberel.eat.personal.domain.InSaveUserInfo;
import com.norberel.eat.personal.domain.OutActivityData;
import com.norberel.eat.personal.domain.OutCouponList;
import com.norberel.eat.personal.domain.OutCouponNum;
import com.norberel.eat.personal.domain.OutInvoiceFill;
import com.norberel.eat.personal.domain.OutMmbPointListData;
import com.norberel.eat.personal.domain.OutMsgList;
import com.norberel.eat.personal.domain.OutOrderDetail;
import com.norberel.eat.personal.domain.OutOrderList;
import com.norberel.eat.personal.domain.OutOrderNum;
import com.norberel.eat.personal.domain.OutOrderTrack;
import com.norberel.eat.personal.domain.OutRFUpload;
import com.norberel.eat.personal.domain.OutReverseAmount;
import com.norberel.eat.personal.domain.OutReverseFill;
import com.norberel.eat.personal.domain.OutReverseOrderTrack;
import com.norberel.eat.personal.domain.OutReverseRecordDetail;
import com.norberel.eat.personal.domain.OutReverseRecordList;
import com.norberel.eat.personal.domain.OutUserInfo;
import com.norberel.eat.personal.domain.User;

import java.util.List;
import java.util.Map;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.PartMap;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface PersonalApiService {

    /**
     * Interface fields are implicitly public static final, so this constant folds into the
     * annotations at compile time; "verifyCode" becomes "/mapi/member/verifyCode". Most endpoints
     * below spell out their full path instead.
     */
    String api = "/mapi/member/";

    /* 登录相关 */

    @GET(api + "verifyCode")
    Call<RequestResult<Object>> getVerifyCode(@Query("mobile") String mobile);

    /**
     * Sends mobile and code as fields of a URL-encoded form body; the overload below posts to the
     * same path with a serialised request object, and the argument types decide which one is
     * called.
     */
    @FormUrlEncoded
    @POST(api+"login")
    Call<RequestResult<User>> login(@Field("mobile") String mobile, @Field("verifyCode") String verifyCode);

    @POST(api+"login")
    Call<RequestResult<User>> login(@Body InLoginReq body);

    /**
     * Takes no arguments and declares no body.
     */
    @POST(api+"logout")
    Call<RequestResult<User>> logout();


    /* 用户个人信息 */

    @GET("/mapi/member/baseinfo")
    Call<RequestResult<OutUserInfo>> getUserInfo();

    /**
     * PUT carrying the profile object as its body; the reply payload is untyped.
     */
    @PUT("/mapi/member/perfect")
    Call<RequestResult<Object>> postUserInfo(@Body InSaveUserInfo body);


    /* 用户收货地址 */

    @GET("/mapi/member/addressBook/list")
    Call<RequestResult<List<UserAddr>>> getAllUserAddr();

    /**
     * Here the id goes into the query string, while the delete and default-address calls put it
     * into the path.
     */
    @GET("/mapi/member/addressBook/detail")
    Call<RequestResult<UserAddr>> getUserAddrDetail(@Query("id") long id);

    /**
     * Returns the new address's id as a Long; the header marks the body as JSON.
     */
    @Headers({"Content-type: application/json"})
    @POST("/mapi/member/addressBook")
    Call<RequestResult<Long>> createUserAddr(@Body UserAddr param);

    /**
     * Same UserAddr body as create, sent with PUT, with an untyped reply.
     */
    @PUT("/mapi/member/addressBook")
    Call<RequestResult<Object>> updateUserAddr(@Body UserAddr addr);

    /**
     * Retrofit substitutes id into {id}, e.g. id 42 gives /mapi/member/addressBook/42.
     */
    @DELETE("/mapi/member/addressBook/{id}")
    Call<RequestResult<Object>> deleteUserAddr(@Path("id") long id);

    /**
     * id fills the path and state is a query value, e.g.
     * /mapi/member/addressBook/defaultAddress/42?state=1.
     */
    @PUT("/mapi/member/addressBook/defaultAddress/{id}")
    Call<RequestResult<Object>> updateDefaultAddr(@Path("id") long id, @Query("state") int state);


    /** 获取消息列表 */
    @GET("/mapi/message/listReadMail")
    Call<RequestResult<OutMsgList>> getMsgList(@Query("currentPage") int currentPage, @Query("pageCount") int pageCount);

    /** 设置消息已读 */
    @POST("/mapi/message/readMail")
    Call<RequestResult<Object>> setMsgRead(@Body InMsgRead body);

    /** 获取未读消息 */
    @GET("/mapi/message/readMailCount")
    Call<RequestResult<Integer>> getUnreadMsg();


    /* 我的优惠券 */

    @GET("/mapi/coupon/memberCouponNum")
    Call<RequestResult<OutCouponNum>> getUserCouponCount(@Query("status") int status);

    /**
     * Takes the same status query as the count call above but returns the coupon list instead of a
     * number.
     */
    @GET("/mapi/coupon/personalCoupon")
    Call<RequestResult<OutCouponList>> getCouponsByStatus(@Query("status") int status);


    /* 我的积分 */

    @GET("/mapi/credits/detail/page/query")
    Call<RequestResult<OutMmbPointListData>> getPointsByIndex(@Query("currentPage") int currentPage, @Query("pageCount") int pageCount, @Query("positive") int positive);

    /**
     * The points total comes back as a Double.
     */
    @GET("/mapi/credits/count/query")
    Call<RequestResult<Double>> getUserAllPoints();

    /* 验证地址是否可收件 */
    @GET("/mapi/store/address/delivery/check")
    Call<RequestResult<List<OutCheckAddr>>> getValidAddrs(@Query("pointStr") String pointStr);

    /**
     * Takes no parameters and returns the city list.
     */
    @GET("/mapi/store/area/list")
    Call<RequestResult<List<OutCitiesInfo>>> getCanRecvCityList();

    /* 订单列表 */

    @GET("/mapi/order/status/number")
    Call<RequestResult<List<OutOrderNum>>> getOrderNum();

    /**
     * Paged like the other list calls, with currentPage and pageCount as query values and type as
     * a filter.
     */
    @GET("/mapi/order/list")
    Call<RequestResult<OutOrderList>> getOrderList(@Query("type") int type, @Query("currentPage") int currentPage,
                                                  @Query("pageCount") int pageCount);

    @GET("/mapi/order/detail")
    Call<RequestResult<OutOrderDetail>> getOrderDetail(@Query("orderId") long orderId);

    /**
     * Uses HTTP DELETE with both values in the query string.
     */
    @DELETE("/mapi/order/cancel")
    Call<RequestResult<Object>> cancelOrder(@Query("orderId") long orderId, @Query("cancelType") int type);

    /**
     * One order id in, the order's tracking data out.
     */
    @GET("/mapi/order/flow")
    Call<RequestResult<OutOrderTrack>> getOrderTrack(@Query("orderId") long orderId);

    @GET("/mapi/checkout/invoiceInfo")
    Call<RequestResult<OutInvoiceFill>> getInvoiceInfo();

    /**
     * Posts the filled invoice object as the body.
     */
    @POST("/mapi/member/invoice/save")
    Call<RequestResult<Object>> saveInvoice(@Body InInvoiceFill body);

    /**
     * Same paging keys as getOrderList in a different argument order; the annotation names, not
     * positions, set the query keys.
     */
    @GET("/mapi/order/invoice/list")
    Call<RequestResult<OutOrderList>> getInvoiceOrderList(@Query("currentPage") int page, @Query("pageCount") int pageCount, @Query("type") int type);

    /* 退订记录 */
    @GET("/mapi/reverse/pre/show")
    Call<RequestResult<OutReverseFill>> getReverseFill(@Query("orderId") long orderId);

    /**
     * PUT whose only input is orderId in the query; no body parameter is declared.
     */
    @PUT("/mapi/order/confirmReceipt")
    Call<RequestResult<Object>> confirmReceipt(@Query("orderId") long orderId);

    /**
     * Posts the filled reverse application object; the reply payload is untyped.
     */
    @POST("/mapi/reverse/order/save")
    Call<RequestResult<Object>> applyReverseFill(@Body InReverseFill body);

    /**
     * Paged with currentPage and pageCount only, with no type filter.
     */
    @GET("/mapi/reverse/apply/order/list")
    Call<RequestResult<OutOrderList>> getEnableReverseList(@Query("currentPage") int page, @Query("pageCount") int pageCount);

    /**
     * Each map entry becomes one part of a multipart request, with the key as the part name and
     * the RequestBody as its content.
     */
    @Multipart
    @POST("/mapi/reverse/image/upload")
    Call<RequestResult<OutRFUpload>> uploadImage(@PartMap Map<String, okhttp3.RequestBody> params);

    /**
     * Returns all reverse records with no parameters, while the call below narrows them to one
     * order.
     */
    @GET("/mapi/reverse/apply/records")
    Call<RequestResult<OutReverseRecordList>> getReverseRecordList();

    @GET("/mapi/reverse/order/records")
    Call<RequestResult<OutReverseRecordList>> getReverseRecordListByOrder(@Query("orderId") long orderId);

    /**
     * The Java parameter is named orderId, but its value is sent under the reverseId query key.
     */
    @GET("/mapi/reverse/detail")
    Call<RequestResult<OutReverseRecordDetail>> getReverseDetailById(@Query("reverseId") long orderId);

    /**
     * Looks up tracking data by reverseId, like the detail call.
     */
    @GET("/mapi/reverse/flow")
    Call<RequestResult<OutReverseOrderTrack>> getReverseOrderTrack(@Query("reverseId") long reverseId);

    /**
     * Removal is a GET with id, number and type as query values.
     */
    @GET("/mapi/reverse/image/remove")
    Call<RequestResult<Object>> removeImage(@Query("id") long fileId, @Query("number") int number, @Query("type") int type);

    /**
     * PUT with reverseId in the query, mirroring the order confirmReceipt call.
     */
    @PUT("/mapi/reverse/confirmReceipt")
    Call<RequestResult<Object>> reverseConfirmReceipt(@Query("reverseId") long reverseId);

    /**
     * Deleting and cancelling a reverse record both use DELETE with reverseId in the query.
     */
    @DELETE("/mapi/reverse/delete")
    Call<RequestResult<Object>> deleteReverseRecord(@Query("reverseId") long reverseId);

    @DELETE("/mapi/reverse/cancel")
    Call<RequestResult<Object>> cancelReverseRecord(@Query("reverseId") long reverseId);

    /**
     * Takes no parameters and returns a list of store records.
     */
    @GET("/mapi/store/customerService")
    Call<RequestResult<List<OutStoreInfo>>> getCustomerService();

    /**
     * Both activity codes are sent as integer query values.
     */
    @GET("/mapi/activity/availableCount")
    Call<RequestResult<OutActivityData>> getActivityAvailableCount(@Query("activityType") int activityType, @Query("activitySubType") int activitySubType);

    /**
     * Posts the request object and returns an OutReverseAmount.
     */
    @POST("/mapi/reverse/product/amount")
    Call<RequestResult<OutReverseAmount>> getReverseAmount(@Body InReverseAmount body);
}
