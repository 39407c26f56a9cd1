/*
 * Retrofit interface for paying an order: loading cashier data, saving the chosen payment type and
 * checking orders that need no payment. For two third-party providers it also fetches signed order
 * data or prepay parameters and checks the result with the server.
 */
package com.norberel.eat.global.net;

import com.norberel.common.network.RequestResult;
import com.norberel.eat.store.domain.InCheckAlipayData;
import com.norberel.eat.store.domain.InSavePaymentType;
import com.norberel.eat.store.domain.OutCheckPayData;
import com.norberel.eat.store.domain.OutPayCenter;
import com.norberel.pay.wx.InWxPrePayParams;
import com.norberel.pay.wx.OutWxPrePayData;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Query;

public interface PayApiService {

	/* 支付相关 */

	@GET("/mapi/payment/cashier")
    Call<RequestResult<OutPayCenter>> getPayCenterData(@Query("orderId") Long orderId, @Query("paymentType") Integer paymentType);

	/**
	 * A PUT that carries the request object as its body, while the lookups pass orderId in the
	 * query.
	 */
	@PUT("/mapi/order/paymentType/save")
    Call<RequestResult<Object>> savePaymentType(@Body InSavePaymentType body);

	@GET("/mapi/payment/noCashayedOrder")
	Call<RequestResult<OutCheckPayData>> noCashOrder(@Query("orderId") Long orderId);

    /**
     * The payload comes back as a plain string rather than a structured object.
     */
    @GET("/mapi/payment/alipay/sign/order")
    Call<RequestResult<String>> preAlipay(@Query("orderId") Long orderId);

	/**
	 * The explicit Content-type header marks this body as JSON, as on the prepay call;
	 * savePaymentType sets no such header.
	 */
	@Headers("Content-type: application/json")
	@POST("/mapi/payment/alipay/verify/order")
	Call<RequestResult<OutCheckPayData>> checkAlipay(@Body InCheckAlipayData body);

	/**
	 * This provider's check is a GET by order id, while the other provider's check posts a body.
	 */
	@GET("/mapi/payment/wechat/order")
	Call<RequestResult<OutCheckPayData>> checkWXPay(@Query("orderId") Long orderId);

	@Headers("Content-type: application/json")
	@POST("/mapi/payment/wechat/unifiedorder")
	Call<RequestResult<OutWxPrePayData>> wxPrepay(@Body InWxPrePayParams body);
}
