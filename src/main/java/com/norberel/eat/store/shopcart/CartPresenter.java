/*
 * Turns the cart screen's user actions into CartModel requests and model replies into view
 * updates. Reload, count change, check, uncheck and delete each show a loading state and call the
 * model. The on... callbacks hide that state, keep the newest SCartListData in cartData and
 * rebuild the view's flat row list in applyCartData. Checkout first runs local checks in
 * goToCheckout, then asks the model for a pay check whose reply, onPayCheckResult, either opens
 * FillOrderActivity or toasts and reloads. Cart size changes are written to the application-wide
 * count and posted on EventBus.
 */
package com.norberel.eat.store.shopcart;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.norberel.common.analytics.Analytics;
import com.norberel.common.log.Logger;
import com.norberel.common.network.Message;
import com.norberel.common.network.Status;
import com.norberel.common.util.ToastUtils;
import com.norberel.common.widget.TransparentDialog;
import com.norberel.eat.EatApplication;
import com.norberel.eat.R;
import com.norberel.eat.global.HostConfig;
import com.norberel.eat.global.appstate.LaunchStats;
import com.norberel.eat.global.appstate.path.PathNode;
import com.norberel.eat.global.appstate.path.PathTracker;
import com.norberel.eat.global.event.Counter;
import com.norberel.eat.global.gotoo.StartModules;
import com.norberel.eat.global.request.CartProcessor;
import com.norberel.eat.location.domain.UserAddr;
import com.norberel.eat.location.state.LocationStore;
import com.norberel.eat.location.state.StoreSelection;
import com.norberel.eat.personal.domain.User;
import com.norberel.eat.store.domain.InUpdateCartNum;
import com.norberel.eat.store.domain.InUpdateCartNum.UpdateCartNumItem;
import com.norberel.eat.store.domain.SCartListData;
import com.norberel.eat.store.domain.SCartListData.BaseSCartItem;
import com.norberel.eat.store.domain.SCartListData.PromoProductBox;
import com.norberel.eat.store.domain.SCartListData.SCartItem;
import com.norberel.eat.store.domain.SCartListData.TitleScartItem;
import com.norberel.eat.store.orderfill.CheckoutItemMapper;
import com.norberel.eat.store.orderfill.ExpListDialog;
import com.norberel.eat.store.orderfill.FillOrderActivity;
import com.norberel.eat.store.params.BaseResult;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Holds the screen as a CartView and the data source as a CartModel. Most handlers call both
 * without a null check, so attachView and setModel must run before any user action reaches this
 * class.
 */
public final class CartPresenter implements CartContract.ShoppingCartPresenter {
	private CartContract.CartView cartView;
	private CartContract.CartModel cartModel;

	/**
	 * Last list received from the model, read by setAllItemsChecked, goToCheckout and the
	 * pay-check analytics. It stays null until the first load, and some failure callbacks
	 * overwrite it with whatever list they were given, which may be null.
	 */
	private SCartListData cartData;

    /**
     * Set to true only after goToCheckout runs from autoToPaybill. onPayCheckResult copies it into
     * BaseResult.showErrorToast and then clears it on every path, including the early return.
     */
    AtomicBoolean paybillChecking = new AtomicBoolean(false);
	private Activity activity;
	/**
	 * Built once in the constructor and shown only for pull refresh; hideLoadingDialogs dismisses
	 * it alongside the view's own loading indicator.
	 */
	private TransparentDialog loadingDialog;
	

	@Override
	public void attachView(CartContract.CartView cartView) {
		this.cartView = cartView;
	}

	@Override
	public void setModel(CartContract.CartModel cartModel) {
		this.cartModel = cartModel;
	}

	/**
	 * The activity is kept for the presenter's whole life because toasts, analytics, dialogs and
	 * the FillOrderActivity launch all need it.
	 */
	public CartPresenter(final Activity activity) {
		this.activity = activity;
		loadingDialog = new TransparentDialog(this.activity);
	}

	@Override
	public void create() {
	}

	@Override
	public void resume() {
		// goToCheckout later reports LaunchStats.getSessionSeconds in its CartLastTime event, so
		// each resume sets the mark that value is read against.
		LaunchStats.markSessionStart();
		PathTracker.getInstance().addPath(new PathNode(getClass(), "CART"));
		// Reloads the cart on every resume. False shows the screen's loading dialog instead of the
		// transparent dialog that only blocks touches.
		loadCart(false);
	}

	@Override
	public void destroy() {
		// Guarded because destroy can run even if setModel never did.
		if (cartModel != null) {
			cartModel.destroy();
		}
	}

	@Override
	public void loadCart(final boolean isPullRefresh) {
		// With no selected store or no attached view or model, nothing is shown and no request is
		// sent, so no callback follows.
		if (StoreSelection.getInstance().isStoreSelected() && cartView != null && cartModel != null) {
			if (isPullRefresh) {
				// The isShowing check avoids a second show call when pull refresh repeats while
				// the dialog is still up.
				if (!loadingDialog.isShowing()) {
					loadingDialog.show();
				}
			} else {
				cartView.showLoading();
			}
			cartModel.loadCartList();
		}
	}

	@Override
	public void updateItemCounts(final UpdateCartNumItem... updatedItems) {
		cartView.showLoading();
		
		final InUpdateCartNum updateNum = new InUpdateCartNum();
		// Arrays.asList wraps the varargs array without copying, so two items give a two-entry
		// itemCountDTOList backed by that array. The reply comes back through onCartNumUpdated,
		// which hides the loading.
		updateNum.itemCountDTOList = Arrays.asList(updatedItems);
		cartModel.updateCartNum(updateNum);

        // Logged as soon as the request is sent, whether or not the update later succeeds.
        Analytics.onEvent(activity, "CartChangeNum");
	}

	@Override
	public void setItemChecked(final long itemId, final boolean isChecked) {
		cartView.showLoading();
		
		// The id goes out as a string because the model's check calls take comma-separated id
		// lists, as setAllItemsChecked builds; the reply arrives in onCheckedUpdated.
		if(isChecked){
			cartModel.checkCartItem(String.valueOf(itemId));
		}else{
			cartModel.uncheckCartItem(String.valueOf(itemId));
		}
	}

	@Override
	public void setAllItemsChecked(final boolean isChecked) {
		// Returning before showLoading means no indicator is left waiting for a reply that will
		// never come.
		if (cartData == null) {
			return;
		}
		cartView.showLoading();
		
		StringBuffer itemIds = new StringBuffer();
		SCartListData listData = cartData;
		List<SCartListData.BaseSCartItem> itemList = listData.cartItemList;
		// Only rows that need a change are collected: non-cart rows are skipped before the cast,
		// and items that checkItemValid rejects are left out. Example: 11 checked, 12 and 13
		// unchecked; checking all yields "11" skipped and ids "12,13", while unchecking all yields
		// "11".
		for (int index = 0; index < itemList.size(); index++) {
			BaseSCartItem baseItem = itemList.get(index);
			if (baseItem.isCartItem()) {
				SCartItem cartItem = (SCartItem) baseItem;
				if (listData.checkItemValid(String.valueOf(cartItem.itemId))) {
					if (isChecked) {
						if (!cartItem.isChecked()) {
							itemIds.append(cartItem.itemId);
							itemIds.append(",");
						}
					} else {
						if (cartItem.isChecked()) {
							itemIds.append(cartItem.itemId);
							itemIds.append(",");
						}
					}
				}
			}
		}
		
		// Drops the trailing comma; if nothing matched, the empty string is still passed to the
		// model with loading shown.
		if(itemIds.length() > 0){
			itemIds.deleteCharAt(itemIds.lastIndexOf(","));
		}
		
		String ids = itemIds.toString();

		printLog(" updateAllCartItemCheckedState,  isChecked = " + isChecked + "," + ids);
		
		if(isChecked){
			cartModel.checkCartItem(ids);
		}else{
			cartModel.uncheckCartItem(ids);
		}
	}

	@Override
	public void deleteItems(final SCartItem... cartItems) {
		cartView.showLoading();
		
		StringBuffer ids = new StringBuffer();
		// Items with ids 5 and 9 produce "5,9"; the reply arrives in onItemDeleted.
		for (SCartItem item : cartItems) {
			ids.append(item.itemId);
			ids.append(",");
		}

		if(ids.length() > 0){
			ids.deleteCharAt(ids.lastIndexOf(","));
		}

		cartModel.deleteCartItem(ids.toString());

        // Only the first item's product name is reported, even when several are deleted.
        if (cartItems.length > 0) {
            Map<String, String> values = new HashMap<>();
            values.put("Goods", cartItems[0].productName);
            Analytics.onEvent(activity, "CartDelGoods", "CartDelGoods", values);
        }
	}

	@Override
	public void startCheckout() {		
		goToCheckout();
	}

	final void goToCheckout() {
        // Logged before any check, so it fires even when cartData is null and nothing else
        // happens.
        trackEvent("CartLastTime", "Click", "Time", String.valueOf(LaunchStats.getSessionSeconds()));
        // Order of checks: something to buy, then login, then the server pay check. Only the last
        // shows loading, and its reply goes to onPayCheckResult.
        if(cartData != null){
            if (!cartData.hasBuyProduct()) {
                ToastUtils.showToast(activity, R.string.select_need_payproduct);
            } else if(!User.getInstance().isLogin()){
                StartModules.startLogin(activity, 3, 1, activity.getClass().getSimpleName());
            }else{
                cartView.showLoading();
                cartModel.checkBeforePay();
            }
        }
	}

	@Override
	public void autoToPaybill() {
		long addrId = LocationStore.getInstance().addrId;
		UserAddr userAddr = LocationStore.getInstance().addr;
        printLog(" autoToPaybill, addrId = " + addrId + ",K_USERADDR = " + userAddr);
        // With a known address id or no saved address, checkout starts at once; otherwise the
        // store address id is fetched from the saved coordinates first.
        if(LocationStore.getInstance().hasAddrId() || userAddr == null){
        	goToCheckout();
        	paybillChecking.set(true);
        }else{
            double latitude = userAddr.getLatitude();
            double longitude = userAddr.getLongitude();

            CartProcessor cartProcessor = new CartProcessor();
            cartProcessor.fetchStoreAddrId(latitude, longitude, new CartProcessor.ResultCallback() {


                @Override
                public void onResult(Object data, Status status) {
                    Long addrId = (Long) data;
                    printLog(" autoToPaybill getStoreAndUserAddr result, addrId = " + addrId + ", status = " + status);
                    goToCheckout();
                    paybillChecking.set(true);
                }
            });
        }
	}
	
	@Override
	public void onCartListLoaded(final SCartListData listData, final Status status) {
		// Stored before the view check so setAllItemsChecked and goToCheckout see the latest data
		// even while the view is detached.
		cartData = listData;
		if (cartView == null) {
			Logger.info(getClass().getSimpleName(), " setCartsData mView is null");
			return;
		}
		
		hideLoadingDialogs();
		
		if (status.isSuccess()) {
			applyCartData(listData, status);
		} else {
			cartView.showError(status);
		}
	}

    /**
     * Flattens the response into cartItemList: for each non-empty promo box its promoInfo header
     * (if any) and products, then a TitleScartItem(2) separator when the promo list is not empty,
     * then non-promo products, then TitleScartItem(3) and expired products. Example: box with
     * header P and A, B; non-promo C; expired X gives P, A, B, Title(2), C, Title(3), X.
     */
    private void applyCartData(SCartListData listData, Status result) {
        boolean checkAll = true;
        boolean showAllException = false;
        
        // The empty path publishes a count of 0 and skips the address lookup and page analytics.
        if(listData == null || listData.isEmpty()){
            printLog(" setCartDataForSucc empty data " + listData);
            cartView.showEmptyCart();
            updateCartCount(0);
		} else {

            //增加异常数据
            listData.expMessages = result.message;


            List<SCartListData.BaseSCartItem> cartItemList = new ArrayList<BaseSCartItem>();

            if (!listData.isPromoEmpty()) {
                List<PromoProductBox> promoProductList = listData.promoProductList;
                final int promoSize = promoProductList.size();

                for (int index = 0; index < promoSize; index++) {
                    PromoProductBox promoProductBox = promoProductList.get(index);
                    if(promoProductBox.isProductEmpty()){
                        printLog(" setCartDataForSucc promoProductBox.isProductEmpty... " + promoProductBox);
                    }else{
                        if (promoProductBox.promoInfo != null) {
                            cartItemList.add(promoProductBox.promoInfo);
                        }

                        cartItemList.addAll(promoProductBox.productList);
                    }
                }
            }

            if (!listData.isNoPromoEmpty()) {
                if (!listData.isPromoEmpty()) {
                    cartItemList.add(new TitleScartItem(2));
                }

                cartItemList.addAll(listData.noPromoProductList);
            }


            // With no promo or non-promo rows nothing is selectable, so check-all is off and the
            // all-exception flag is on. The scan runs before expired rows are appended, so expired
            // items never affect check-all.
            if (cartItemList.isEmpty()) {
                checkAll = false;
                showAllException = true;
            } else {
                final int size = cartItemList.size();
                for (int index = 0; index < size; index++) {
                    BaseSCartItem item = cartItemList.get(index);
                    // Non-cart rows leave checkAll unchanged, and the short-circuit keeps them
                    // from being cast. Example: A checked, B unchecked gives false; A and B
                    // checked gives true.
                    checkAll = item.isCartItem() && !((SCartItem) item).isChecked() ? false : checkAll;
                }

            }

            if (!listData.isExpProductEmpty()) {
                cartItemList.add(new TitleScartItem(3));
                cartItemList.addAll(listData.expProductList);
            }

            listData.cartItemList = cartItemList;
            listData.isCheckedAll = checkAll;
            listData.isAllExcption = showAllException;
            cartView.showCart(listData);
			// The published count is the server's validCount, not the number of rows built above.
			updateCartCount(listData.validCount);

            CartProcessor.ResultCallback callback = new CartProcessor.ResultCallback() {
                @Override
                public void onResult(Object data, Status status) {
                    Long addrId = (Long) data;
                    printLog(" getUserAddrInfo result, addrId = " + addrId + ", status = " + status);
                }
            };

            // The store address lookup runs only for a logged-in user with no address id and a
            // saved address; its callback only logs the result.
            CartProcessor cartProcessor = new CartProcessor();
            if (!User.getInstance().isLogin()) {
                cartProcessor.printLog(" getStoreAndUserAddr login false ");
            } else {
                cartProcessor.printLog(" getStoreAndUserAddr, addrId = " + LocationStore.getInstance().addrId);
                if (LocationStore.getInstance().hasAddrId()) {
                    cartProcessor.printLog(" getStoreAndUserAddr, addrId valid = true ");
                } else {
                    UserAddr userAddr = LocationStore.getInstance().addr;
                    if (userAddr == null) {
                        cartProcessor.printLog(" getStoreAndUserAddr, K_USERADDR is null ");
                    } else {
                        double latitude = userAddr.getLatitude();
                        double longitude = userAddr.getLongitude();
                        cartProcessor.fetchStoreAddrId(latitude, longitude, callback);
                    }
                }
            }

            // Page analytics are sent only for logged-in users, tagged with the current store id.
            if (User.getInstance().isLogin()) {
                String storeId = "" + HostConfig.getCurrentStoreId();
                Analytics.onEvent(activity, "CartPage", storeId);
            }
        }
	}

	private static void updateCartCount(final int cartCount) {
        EatApplication eatApplication = EatApplication.getInstance();

		// Posts only on change: 3 to 3 posts nothing, 3 to 0 sets the count and posts Counter(0).
		if (eatApplication.appGlobal.cartCount != cartCount) {
			eatApplication.appGlobal.cartCount = cartCount;
			EventBus.getDefault().post(new Counter(cartCount));
		}
	}

	@Override
	public void onCartNumUpdated(final SCartListData listData, final Status result) {
		if (cartView == null) {
			Logger.info(getClass().getSimpleName(), " setUpdateCartItemCountData mView is null");
			return;
		}
		
		hideLoadingDialogs();
		
		// Unlike onItemDeleted, success with a null list is treated as a failure here rather than
		// as an empty cart.
		if (result.isSuccess() && listData != null) {
			cartData = listData;
			applyCartData(listData,result);
			// Called after the rows are rebuilt, so the view sees the new data when notified.
			cartView.onCountsUpdated();
		} else {
			// Code 16027 toasts the count-update failure and keeps the previous cartData. Any other
			// failure replaces cartData with listData, which may be null.
			final boolean expIsNoCartProduct = result.code == 16027;
			if(expIsNoCartProduct){
				cartView.showCountUpdateFailed(result);
			}else{
				cartData = listData;
				cartView.showError(result);
			}
		}
	}

	@Override
	public void onCheckedUpdated(final SCartListData listData, final Status result) {
		if (cartView == null) {
			Logger.info(getClass().getSimpleName(), " setUpdateCartItemCheckedData mView is null");
			return;
		}
		
		hideLoadingDialogs();
		
		if (result.isSuccess() && listData != null) {
			cartData = listData;
			applyCartData(listData,result);
		} else {
			final boolean checkFailed = result.code == 16025;
			final boolean uncheckFailed = result.code == 16026;
			
			// These two codes toast the check failure and keep the previous cartData.
			if(checkFailed || uncheckFailed){
				cartView.showCheckUpdateFailed();
			}else{
				cartData = listData;
                cartView.showError(result);
			}
			
		}
	}

	@Override
	public void onItemDeleted(final SCartListData listData, final Status result) {
		if (cartView == null) {
			Logger.info(getClass().getSimpleName(), " setDeleteCartItemData mView is null");
			return;
		}
		
		hideLoadingDialogs();
		
		if (result.isSuccess()) {
			// A successful delete with a null list reaches applyCartData's empty path and shows
			// the empty cart.
			cartData = listData;
			// Selection is cleared before the rows are rebuilt so deleted items do not stay
			// selected.
			cartView.clearSelection();
			applyCartData(listData,result);
		} else {
			final boolean deleteFailed = result.code == 16001;
			
			// Code 16001 only toasts the delete failure and keeps the previous cartData.
			if(deleteFailed){
				cartView.showDeleteFailed();
			}else{
				cartData = listData;
				cartView.showError(result);
			}
			
		}
	}
	
	/**
	 * Both indicators are hidden because a reply cannot tell which loadCart path showed one; the
	 * dismiss is guarded by isShowing.
	 */
	private void hideLoadingDialogs(){
		cartView.hideLoading();
		if (loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}
	
	@Override
	public void onPayCheckResult(final Status result) {
		if (cartView == null) {
            paybillChecking.set(false);
			Logger.info(getClass().getSimpleName(), " setPaybillBeforeCheckData mView is null");
			return;
		}
		
		hideLoadingDialogs();
		
		boolean openFillOrder = false;
		printLog(" setPaybillBeforeCheckData , code = " + result.code);

			// FillOrderActivity opens on success and on code 16017.
			if (result.isSuccess()) {
			openFillOrder = true;

			// Item counts are tracked only when a cart list has been loaded.
			if(cartData != null){
				trackEvent("CartGoodsNum", "AllNum", "Num", String.valueOf(cartData.validCount));
				trackEvent("CartGoodsNum", "CheckNum", "Num", String.valueOf(cartData.checkoutCount));
			}
			
		} else {
			final boolean noCartProductAfterPromoChanged = result.code == 16017;
			if (noCartProductAfterPromoChanged) {
				openFillOrder = true;
			} else {
				final boolean noProductSelected = result.code == 16019;
				// An empty selection toasts and reloads so the screen matches the server's view of
				// what is checked.
				if (noProductSelected) {
					ToastUtils.showToast(activity, R.string.noselect_product);
					loadCart(false);
					openFillOrder = false;
				} else {
					final boolean productIsInvalid = result.code == 16018;
					// Lists the affected products from result.message in a return-only dialog
					// whose single button dismisses it, reloads the cart and logs; the shown event
					// is logged as soon as the dialog opens.
					if(productIsInvalid){
						final ExpListDialog expListDialog = new ExpListDialog(activity);
						expListDialog.setItems(CheckoutItemMapper.toCheckoutItems(result.message,false));
						expListDialog.setReturnOnly(true);
						expListDialog.returnButton.setText(R.string.return_to_cart);
						expListDialog.returnButton.setBackgroundResource(R.drawable.round_rect_bgwhite_line979797);
						int color = activity.getResources().getColor(R.color.color_333333);
						expListDialog.returnButton.setTextColor(color);
						expListDialog.setButtonListener(new View.OnClickListener() {
							@Override
							public void onClick(final View v) {
								expListDialog.dismiss();
								loadCart(false);
								trackEvent("BackToCartConfirm", "ProductInfoChanged", "Reason", String.valueOf(result.code));
							}
						});
						expListDialog.showAndScrollToTop();
						trackEvent("ProductInfoChanged", "Check", "Reason", String.valueOf(result.code));
					} else {
						// Any other failure reloads the cart when the first message code is 16028
						// or 17104, and always toasts the first message or, if it is empty, the
						// default check-failed text.
						Message messageItem = result.getFirstMessage();
						if (messageItem != null) {
							final boolean promoChanged = messageItem.code == 16028
									|| messageItem.code == 17104;
							if (promoChanged) {
								loadCart(false);
							}
						}

						String firstMsg = result.getFirstMsg();
						if(TextUtils.isEmpty(firstMsg)){
							firstMsg = activity.getString(R.string.getpaybill_checkfailed);
						}
						ToastUtils.showToast(activity, firstMsg);

						openFillOrder = false;
					}
					
				}
			}

		}

		if(openFillOrder){
			// The result code and messages travel to FillOrderActivity under "key_in_params", and
			// showErrorToast tells it whether this checkout began in autoToPaybill.
			BaseResult baseResult = new BaseResult(result.code, result.message);
			baseResult.showErrorToast = paybillChecking.get();
			Intent intent = new Intent(activity, FillOrderActivity.class);
			intent.putExtra("key_in_params", baseResult);
			activity.startActivityForResult(intent, 10001);
		}
		
		// Cleared after use so a later manual checkout does not inherit the auto-checkout flag.
		paybillChecking.set(false);
	}

    public void trackEvent(final String event, final String eventCategory, final String eventAction, final String eventLabel) {
        // Supplies the held activity so callers pass only the event fields.
        Analytics.onEventWithKeyValue(activity, event, eventCategory, eventAction, eventLabel);
    }

	protected final void printLog(final String msg) {
		// Tagged with the runtime class name, as the callbacks' direct Logger calls are.
		Logger.info(getClass().getSimpleName(), msg);
	}
}
