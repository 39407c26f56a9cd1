/*
 * Static helpers that each build an explicit Intent for one store screen and attach a serializable
 * parameter object under a fixed extra key. Product detail and pay center take a request code and
 * start for a result unless that code is REQUESTCODE_NORESULT. The coupon screen always starts for
 * a result with code 10003, and the other screens start without expecting one.
 */
package com.norberel.eat.store.params;

import android.app.Activity;
import android.content.Intent;

import com.norberel.eat.global.gotoo.StartModules;
import com.norberel.eat.store.detail.ProductDetailNewActivity;
import com.norberel.eat.store.domain.OutCheckPayData;
import com.norberel.eat.store.orderfill.coupon.FillOrderCouponActivity;
import com.norberel.eat.store.orderfill.productlist.FOProductListActivity;
import com.norberel.eat.store.pay.PayCenterActivity;
import com.norberel.eat.store.pay.PayResultActivity;
import com.norberel.eat.store.shopcart.ShoppingCartsActivity;

public final class StoreNavigator 
{
	/**
	 * A requestCode of StartModules.REQUESTCODE_NORESULT starts the activity without expecting a
	 * result. Any other value goes to onActivityResult.
	 */
	public static void openProductDetail(Activity activity, ProductDetailParams params, int requestCode)
	{
		Intent intent = new Intent(activity, ProductDetailNewActivity.class);
		intent.putExtra("k_product_detail_params", params);
		// Sets the flags to none, so the launch uses default task behavior.
		intent.setFlags(0);
		if (requestCode == StartModules.REQUESTCODE_NORESULT) {
			activity.startActivity(intent);
		} else {
			activity.startActivityForResult(intent, requestCode);
		}
	}
	
	public static void openShoppingCart(Activity activity)
	{
		// Opens the cart with no extras and no result.
		activity.startActivity(new Intent(activity, ShoppingCartsActivity.class));
	}
	
	public static void openPayCenter(Activity activity, PayCenterParams params, int requestCode)
	{
		Intent intent = new Intent(activity, PayCenterActivity.class);
		intent.putExtra("k_pay_center", params);
		// Same rule as openProductDetail: REQUESTCODE_NORESULT launches without a result, and any
		// other code comes back in onActivityResult under that code.
		if (requestCode == StartModules.REQUESTCODE_NORESULT) {
			activity.startActivity(intent);
		} else {
			activity.startActivityForResult(intent, requestCode);
		}
	}
	
	public static void openPayResult(Activity activity, OutCheckPayData payResult)
	{
		Intent intent = new Intent(activity, PayResultActivity.class);
		intent.putExtra("k_pay_in_result", payResult);
		activity.startActivity(intent);
	}
	
	public static void openCouponFill(Activity activity, CouponCheckoutParams couponParams)
	{
		Intent intent = new Intent(activity, FillOrderCouponActivity.class);
		intent.putExtra("k_coupon_fillorder", couponParams);
		// The request code is fixed at 10003, so the caller's onActivityResult must match that
		// value to read the coupon choice.
		activity.startActivityForResult(intent, 10003);
	}
	
	public static void openFillOrderProducts(Activity activity, CheckoutParams params)
	{
		Intent intent = new Intent(activity, FOProductListActivity.class);
		intent.putExtra("k_fillorder_products", params);
		activity.startActivity(intent);
	}

}
