/*
 * Declares the Retrofit endpoints for the store side of the app: home labels and page content,
 * search, categories and product details, the cart, checkout with coupons, credits and delivery
 * address, order submission, promotions, seckill rounds, share checks and restock reminders. Each
 * method returns an unexecuted Call wrapping a RequestResult, and SRequestFactory's store
 * factories turn the interface into a proxy. Nothing is sent until the Call is enqueued or
 * executed. Every path begins with a slash, so Retrofit resolves it against the host root of the
 * base URL and drops any path the base URL carries.
 */
package com.norberel.eat.global.net;

import com.norberel.common.network.RequestResult;
import com.norberel.eat.home.domain.HomePageLabel;
import com.norberel.eat.home.domain.OutHomeInfo;
import com.norberel.eat.home.domain.OutShareActivityInfo;
import com.norberel.eat.store.domain.InAddCart;
import com.norberel.eat.store.domain.InCartCheckedData;
import com.norberel.eat.store.domain.InChooseCouponData;
import com.norberel.eat.store.domain.InChooseCreditsParams;
import com.norberel.eat.store.domain.InSaveDeliveryAddr;
import com.norberel.eat.store.domain.InSubmitOrder;
import com.norberel.eat.store.domain.InUpdateCartNum;
import com.norberel.eat.store.domain.OutAddCartData;
import com.norberel.eat.store.domain.OutCartCountData;
import com.norberel.eat.store.domain.OutCategoryData;
import com.norberel.eat.store.domain.OutProductListData;
import com.norberel.eat.store.domain.OutPromoProductList;
import com.norberel.eat.store.domain.OutSeckillData;
import com.norberel.eat.store.domain.OutShare2CartCheck;
import com.norberel.eat.store.domain.OutSubmitOrderData;
import com.norberel.eat.store.domain.PaybillOnlineData;
import com.norberel.eat.store.domain.PaybillOrderFoodData;
import com.norberel.eat.store.domain.ProductData;
import com.norberel.eat.store.domain.ProductDetail;
import com.norberel.eat.store.domain.SCartListData;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * 美食相关的 network api
 */
public interface StoreApiService {
    /**
     * Takes no arguments. The labels come back as a List inside RequestResult, so callers must
     * unwrap both layers.
     */
    @GET("/mapi/cms/getHomePageLabel")
    Call<RequestResult<List<HomePageLabel>>> getHomePageLabel();

    /**
     * Points at a fixed test path rather than a /mapi endpoint. It returns the same ProductData
     * type as getProductData, so the two can be swapped in callers.
     */
    @GET("/mockjsdata/5/test")
    Call<RequestResult<ProductData>> getTestDetail();

    /**
     * The product id goes in the query string here, while getProductData puts it in the path.
     * Being a primitive long, it is always sent.
     */
    @GET("/mapi/product/detail")
    Call<RequestResult<ProductDetail>> getProductDetailData(@Query("productId") long productId);

    /**
     * Both values become query parameters. Retrofit leaves out a query parameter only when its
     * value is null, so a null pageType is dropped, while the int templateId is always sent.
     */
    @GET("/mapi/cms/getPageInfo")
    Call<RequestResult<OutHomeInfo>> getPageInfo(@Query("pageType") String pageType,
                                                 @Query("templateId") int templateId);

    /**
     * 获取购物车购物数量
     */
    @GET("/mapi/cart/itemCount")
    Call<RequestResult<OutCartCountData>> getCartCount();

    /**
     * 判断是否是当前有效门店是否支持购物车内的所有商品
     */
    @GET("/mapi/cart/check")
    Call<RequestResult<Object>> paybillBeforeCheck();

    /**
     * sort, currentPage and pageCount are primitives and are always sent, whereas a null title is
     * omitted from the query string. Paging matches getProductList, which uses the same
     * currentPage and pageCount names.
     */
    @GET("/mapi/search/product/list")
    Call<RequestResult<OutProductListData>> getSearchResult(@Query("title") String title,
                                                            @Query("sort") int sort,
                                                            @Query("currentPage") int currentPage,
                                                            @Query("pageCount") int pageCount);

    //**************************************     店铺     start **********************************************

    /**
     * 获取商品分类
     */
    @GET("/mapi/product/industryCategory/list")
    Call<RequestResult<List<OutCategoryData>>> getProductCategories(@Query("parentId") long parentId,
                                                                    @Query("depth") int depth);

    /**
     * 获取商品列表
     */
    @GET("/mapi/product/industryCategory/{categoryId}/list")
    Call<RequestResult<OutProductListData>> getProductList(@Path("categoryId") long categoryId,
                                                           @Query("state") int state,
                                                           @Query("currentPage") int currentPage,
                                                           @Query("pageCount") int pageCount);

    /**
     * 加入购物车
     */
    @Headers("Content-type: application/json")
    @POST("/mapi/cart/items")
    Call<RequestResult<OutAddCartData>> addCarts(@Body InAddCart inAddCart);

    /**
     * 更新购物车数量
     */
    @PUT("/mapi/cart/itemCount")
    Call<RequestResult<SCartListData>> updateCartNum(@Body InUpdateCartNum updateCartNum);

    /**
     * 获取购物车列表
     */
    @GET("/mapi/cart")
    Call<RequestResult<SCartListData>> getCartList();

    /**
     * 选择购物车物品
     */
    @PUT("/mapi/cart/check")
    Call<RequestResult<SCartListData>> cartItemChecked(@Body InCartCheckedData cartCheckedData);

    /**
     * 取消选择购物车物品
     */
    @PUT("/mapi/cart/uncheck")
    Call<RequestResult<SCartListData>> cartItemUnChecked(@Body InCartCheckedData cartCheckedData);

    /**
     * 删除购物车物品
     */
    @DELETE("/mapi/cart")
    Call<RequestResult<SCartListData>> deleteCartItem(@Query("itemIds") String itemIds);

    /**
     * 结算
     */
    @GET("/mapi/checkout")
    Call<RequestResult<PaybillOnlineData>> queryCheckout(@Query("addressBookId") Long addressBookId);

    /**
     * 结算
     */
    @GET("/mapi/checkout/show")
    Call<RequestResult<PaybillOrderFoodData>> queryOrderFoodCheckout(@Query("orderId") Long orderId);

    /**
     * 选择优惠券
     */
    @POST("/mapi/checkout/coupon/choose")
    Call<RequestResult<Object>> chooseCoupon(@Body InChooseCouponData chooseCouponData);

    /**
     * 取消选择优惠券
     */
    @POST("/mapi/checkout/coupon/unchoose")
    Call<RequestResult<Object>> unChooseCoupon(@Body InChooseCouponData chooseCouponData);

    /**
     * 选择积分
     */
    @POST("/mapi/checkout/credits/check")
    Call<RequestResult<Object>> chooseCredits(@Body InChooseCreditsParams chooseCreditsParams);

    /**
     * 取消选择积分
     */
    @POST("/mapi/checkout/credits/uncheck")
    Call<RequestResult<Object>> unchooseCredits(@Body InChooseCreditsParams chooseCreditsParams);

    /**
     * 保存配送方式和送货地址
     */
    @Headers("Content-type: application/json")
    @POST("/mapi/checkout/addressBook")
    Call<RequestResult<Object>> saveDeliveryAddr(@Body InSaveDeliveryAddr inSaveDeliveryAddr);

    /**
     * 提交订单
     */
    @POST("/mapi/checkout/order")
    Call<RequestResult<OutSubmitOrderData>> submitOrder(@Body InSubmitOrder inSubmitOrder);

    /**
     * 活动商品
     */
    @GET("/mapi/activity/queryProductByActivityId")
    Call<RequestResult<OutPromoProductList>> getPromoProductList(@Query("activityId") long activityId,
                                                                 @Query("currentPage") long currentPage,
                                                                 @Query("pageCount") int pageCount);

    /**
     * 秒杀场次信息获取
     */
    @GET("/mapi/activity/roundInfo")
    Call<RequestResult<OutSeckillData.Tabs>> getSeckillTabInfo();

    /**
     * 秒杀商品信息获取
     */
    @GET("/mapi/activity/getProduct")
    Call<RequestResult<OutSeckillData>> getSeckillProducts(@Query("activityId") long activityId,
                                                            @Query("index") int index);

    /**
     * 分享有礼商品信息
     */
    @GET("/mapi/product/check/share")
    Call<RequestResult<OutShare2CartCheck>> checkShareProduct(@Query("shareStoreId") long shareStoreId,
                                                              @Query("productId") long productId);

    /**
     * 提醒商品上架
     */
    @PUT("/mapi/activity/remind")
    Call<RequestResult<Object>> changeRemindStatus(@Query("activityId") long activityId,
                                                   @Query("operateType") int operateType,
                                                   @Query("productId") long productId);

    /**
     * Uses query parameters like the other /mapi/activity endpoints above. The primitive storeId
     * is always present in the request.
     */
    @GET("/mapi/activity/shareActivityId")
    Call<RequestResult<OutShareActivityInfo>> getShareActivityId(@Query("storeId") long storeId);

    //**************************************     店铺     end **********************************************


    //**************************************     微店     start **********************************************

    /**
     * 微店商品数据
     */
    @GET("/mapi/product/{productId}/baseInfo/")
    Call<RequestResult<ProductData>> getProductData(@Path("productId") long productId);

    //**************************************     微店     end **********************************************

}
