/*
 * Drives the checkout screen: create picks the store and saved address and queries the checkout,
 * and the latest PaybillData, address id and address flag are kept for later clicks. Address
 * saves, credits toggles and submission go to the model and return through on...Result callbacks
 * that hide loading and then reload, update state or report an error. attachView and setModel must
 * precede create, which calls into both; results arriving while listView is null are ignored.
 */
package com.norberel.eat.store.orderfill;

import android.content.Intent;

import com.norberel.base.BaseActivity;
import com.norberel.common.analytics.Analytics;
import com.norberel.common.log.Logger;
import com.norberel.common.network.Status;
import com.norberel.common.util.ToastUtils;
import com.norberel.eat.R;
import com.norberel.eat.global.HostConfig;
import com.norberel.eat.global.event.OrderSubmittedEvent;
import com.norberel.eat.global.gotoo.StartModules;
import com.norberel.eat.global.net.StatusCode;
import com.norberel.eat.location.domain.UserAddr;
import com.norberel.eat.location.state.LocationStore;
import com.norberel.eat.personal.domain.InvoiceFillParams;
import com.norberel.eat.personal.order.OrderStatus;
import com.norberel.eat.store.domain.InSaveDeliveryAddr;
import com.norberel.eat.store.domain.InSubmitOrder;
import com.norberel.eat.store.domain.OutSubmitOrderData;
import com.norberel.eat.store.domain.PaybillData;
import com.norberel.eat.store.domain.PaybillOnlineData;
import com.norberel.eat.store.params.BaseResult;
import com.norberel.eat.store.params.CouponCheckoutParams;
import com.norberel.eat.store.params.OrderTypeParams;
import com.norberel.eat.store.params.PayCenterParams;
import com.norberel.eat.store.params.StoreNavigator;
import com.norberel.eat.store.pay.NoPayResultActivity;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

public class OrderFillPresenterImpl implements OrderFillContract.OrderFillPresenter {

	/**
	 * Address id sent with each checkout query: seeded from LocationStore in create, replaced by
	 * the server's address after a successful query and by the chosen address after a save.
	 */
	private Long addressBookId;
	/**
	 * True until the first successful query; the store's exception messages are shown in a dialog
	 * only on that success.
	 */
	protected boolean first = true;
	/**
	 * Address chosen in onAddressChanged, awaiting its save result; cleared by a successful query
	 * or a failed save.
	 */
	private UserAddr selectedAddr;
	/**
	 * Gate for onGoPayClick: false blocks submission with a toast.
	 */
	private boolean hasAddrInfo = false;

	protected OrderFillContract.OrderFillView listView;
	protected OrderFillContract.OrderFillModel model;
	protected long resumeTime = 0;

	protected BaseActivity activity;
	protected BaseResult storeData;
	protected PaybillData paybill;
	protected long storeId;

	@Override
	public final void attachView(OrderFillContract.OrderFillView object) {
		listView = object;
	}

	@Override
	public final void setModel(OrderFillContract.OrderFillModel object) {
		model = object;
	}

	public OrderFillPresenterImpl(BaseActivity activity, BaseResult storeData) {
		this.activity = activity;
		this.storeData = storeData;
	}

	@Override
	public void create() {
		storeId = HostConfig.getCurrentStoreId();
		if(LocationStore.getInstance().hasAddrId()){
			addressBookId = LocationStore.getInstance().addrId;
		}
		queryCheckout(storeId);
		trackEvent("OrderConfirmPage", "" + HostConfig.getCurrentStoreId());
	}

	@Override
	public final void resume() {
		resumeTime = System.currentTimeMillis();
	}

	@Override
	public final void destroy() {
	}

	@Override
	public final void reloadCheckout() {
		queryCheckout(storeId);
	}

	public void queryCheckout(long storeId){
		showLoading();
		Long addressBookId = this.addressBookId;
		printLog(" queryCheckout , storeId = " + storeId + ", addressBookId = " + addressBookId);
		model.queryCheckout(storeId, addressBookId);
	}

	@Override
	public final void onAddressChanged(UserAddr selectedAddr, boolean isPickUp) {
		// Ignored until a checkout has loaded, since the save needs paybill.checkoutId.
		if(paybill != null){
			this.selectedAddr = selectedAddr;
			showLoading();
			InSaveDeliveryAddr inParams;
			// With the flag set the address id goes as null; otherwise selectedAddr must be
			// non-null because its id is read.
			if(isPickUp){
				inParams = new InSaveDeliveryAddr(paybill.checkoutId, null);
			}else{
				inParams = new InSaveDeliveryAddr(paybill.checkoutId, selectedAddr.getAddrId());
			}
			model.saveDeliveryAddr(inParams);
			trackEvent("OrderAddress", "Change");
		}
	}

	@Override
	public void onInvoiceClick() {
		// Needs an order id and a positive amount due; e.g. an amount of 0.00 shows the
		// zero-amount toast instead of opening the invoice form.
		if(paybill != null && paybill.orderId != null){
			float money = paybill.getFloatNeedPayPrice();
			if(money <= 0.0f){
				ToastUtils.showToast(activity, R.string.invoice_pay_zero_error);
			}else{
				InvoiceFillParams params = new InvoiceFillParams(paybill.orderId, getOrderType(), paybill.getNeedPayPrice(), false);
				StartModules.startInvoiceFill(activity, params, 10);
				trackEvent("OrderFapiao", "Click");
			}
		}
	}

	@Override
	public void onGoPayClick() {
		// Integer division floors to whole seconds, e.g. 12,900 ms after resume is reported as 12.
		long lasttime = (System.currentTimeMillis() - resumeTime) / 1000;
		trackEventWithParams("OrderConfirmLastTime", "Click", "Time", String.valueOf(lasttime));
		trackEvent("OrderGoPay", "Click");
		if(paybill != null){
			if (!hasAddrInfo) {
				ToastUtils.showToast(activity, R.string.add_addr_info);
			} else{
				submitOrder();
			}
		}
	}

	/**
	 * Relies on paybill being set, as onGoPayClick checks. Credits are sent only when the credits
	 * option is checked.
	 */
	protected final void submitOrder() {
		long storeId = this.storeId;
		printLog(" submitOrder storeId = " + storeId + ", checkoutId = "
				+ paybill.checkoutId);
		showLoading();
		InSubmitOrder inParams = new InSubmitOrder(paybill.checkoutId);
		inParams.memberCouponList = paybill.couponBenefit;
		PaybillData.CreditsInfo creditsInfo = paybill.creditsInfo;
		if(creditsInfo != null && creditsInfo.isChecked()) {
			inParams.credits = creditsInfo.availableCredits;
		}
		model.submitOrder(storeId, inParams);
	}

	@Override
	public void onQueryResult(PaybillData paybill, Status status){
		if (listView == null) {
			printLog(" setQueryCheckoutData mView is null ");
			return;
		}
		hideLoading();
		// Failure stores the given paybill, which is null for network failures, so handlers that
		// check paybill do nothing until a query succeeds.
		if (!status.isSuccess() || paybill == null) {
			this.paybill = paybill;
			listView.showQueryError(status);
		} else {
			// splitData receives the status's message list before the data is stored or shown.
			PaybillOnlineData onlinePayData = (PaybillOnlineData) paybill;
			onlinePayData.splitData(status.message);
			this.paybill = onlinePayData;
			hasAddrInfo = onlinePayData.hasAddrInfo();
			// 更新服务器地址
			selectedAddr = null;
			// Without address info the previous addressBookId is kept for the next query.
			if(hasAddrInfo){
				addressBookId = onlinePayData.addressBook.addressId;
			}
			listView.showCheckout(onlinePayData);
			// 积分统计数据
			PaybillData.CreditsInfo creditsInfo = onlinePayData.creditsInfo;
			if(creditsInfo != null){
				if(creditsInfo.isChecked()){
					trackEventWithParams("OrderCredits", "UseCredits", "Credits", String.valueOf(creditsInfo.availableAmount));
				}else{
					trackEventWithParams("OrderCredits", "NotUse", "Credits", String.valueOf(creditsInfo.creditsBalance));
				}
			}

			// 第一次进来的时候有无效商品，触发弹窗
			if (first) {
				first = false;
				// Messages come from the store data given at construction and are mapped
				// unfiltered, so each one becomes a row.
				if (storeData != null && !storeData.hasNoExpMessages()) {
					List<PaybillData.CheckoutItem> invalidItems = CheckoutItemMapper.toCheckoutItems(storeData.expMessages, false);
					listView.showExpDialog(invalidItems, false);
				}
			}
		}
	}

	@Override
	public final void onSaveAddrResult(Status status) {
		if (listView == null) {
			printLog(" setSaveDeliveryAddrResult mView is null ");
			return;
		}
		hideLoading();
		if (status.isSuccess()) {
			hasAddrInfo = true;
			Long lastAddrId = addressBookId;
			Long addrId = null;
			Long storeId = this.storeId;

			// With no selected address addrId stays null, which always reloads. Example: last id 5
			// and new id 7 reloads with the selected address's store; 5 and 5 skips the query.
			if (selectedAddr != null) {
				storeId = selectedAddr.getStoreId();
				addrId = selectedAddr.getAddrId();
				addressBookId = addrId;
			}
			// 不是同一个地址，重新查询结算页面
			if (lastAddrId == null || addrId == null
					|| addrId.longValue() != lastAddrId.longValue()) {
				queryCheckout(storeId);
			}
			printLog(" setSaveDeliveryAddrResult succ , addrId = "
					+ addressBookId + ", mSelectedAddr = "
					+ selectedAddr);
			if (selectedAddr != null) {
				long selectedStoreId = selectedAddr.getStoreId();
				if (selectedStoreId != this.storeId) {
					this.storeId = selectedStoreId;
				}
			}
		} else {
			// Clearing the flag blocks Go Pay until an address saves or a query reports one.
			selectedAddr = null;
			hasAddrInfo = false;
			// 保存失败，提示用户，恢复地址数据
			ToastUtils.showToast(activity, R.string.order_save_addrfailed);
		}
	}

	@Override
	public final void onSubmitResult(OutSubmitOrderData data, Status status) {
		if (listView == null) {
			printLog(" setSubOrderResult mView is null ");
			return;
		}
		hideLoading();
		printLog(" setSubOrderResult data = " + data + ", status = "
				+ status);
		if (!status.isSuccess() || data == null) {
			// 无效商品列表
			List<PaybillData.CheckoutItem> invalidItems = null;
			// No-address and no-pay-type codes only report the status; no-product and
			// balance-changed codes reload; any other code maps its messages keeping only valid,
			// price-changed and unavailable items. The list stays null unless messages were
			// mapped.
			if (OrderStatus.isCheckoutNoAddress(status.code) || OrderStatus.isCheckoutNoPayType(status.code)) {
				// do nothing;
			} else if (OrderStatus.isCheckoutNoProduct(status.code) || status.code == StatusCode.CODE_CHECKOUT_USER_BALANCE_CHANGED) {
				// 重新查询结算页面
				reloadCheckout();
			} else {
				if(!status.isMessageEmpty()){
					invalidItems = CheckoutItemMapper.toCheckoutItems(status.message, true);
				}
			}
			listView.showInvalidItems(invalidItems, status);
		} else {
			// An amount due opens the pay center for the order; otherwise the no-pay result screen
			// gets the order id and type. Both paths then post OrderSubmittedEvent and notify the
			// view.
			if (data.isNeedPay()) {
				// payCenter
				PayCenterParams inPayParams = new PayCenterParams();
				inPayParams.orderId = data.orderId;
				inPayParams.payType = 1;
				StoreNavigator.openPayCenter(activity, inPayParams, StartModules.REQUESTCODE_NORESULT);
			} else {
				OrderTypeParams resultParams = new OrderTypeParams(data.orderId, getOrderType());
				Intent intent = new Intent(activity, NoPayResultActivity.class);
				intent.putExtra("k_pay_in_result", resultParams);
				activity.startActivity(intent);
			}
			EventBus.getDefault().post(new OrderSubmittedEvent());
			listView.onSubmitSuccess();
		}
	}

	private int getOrderType(){
		// Order type for invoice and result screens: 1 for an online checkout, 0 otherwise.
		return paybill instanceof PaybillOnlineData ? 1 : 0;
	}

	@Override
	public final Long getAddressBookId() {
		return addressBookId;
	}

	/**
	 * Requires a loaded paybill. The event records cashProductUsableCount, or 0 when couponInfo is
	 * absent.
	 */
	@Override
	public final void onCouponClick() {
		CouponCheckoutParams params = new CouponCheckoutParams();
		params.storeId = storeId;
		params.checkoutId = paybill.checkoutId;
		params.type = 0;
		params.checkoutCoupon = paybill.couponInfo;
		params.couponBenefits = paybill.couponBenefit;
		StoreNavigator.openCouponFill(activity, params);
		trackEventWithParams("OrderClickCoupon", "GoodCoupon", "CouponNum", String.valueOf(paybill.couponInfo != null ? paybill.couponInfo.cashProductUsableCount : 0));
	}

	/**
	 * Same as onCouponClick with type 1 and the express-fee usable count in the event.
	 */
	@Override
	public final void onDeliveryCouponClick() {
		CouponCheckoutParams params = new CouponCheckoutParams();
		params.storeId = storeId;
		params.checkoutId = paybill.checkoutId;
		params.type = 1;
		params.checkoutCoupon = paybill.couponInfo;
		params.couponBenefits = paybill.couponBenefit;
		StoreNavigator.openCouponFill(activity, params);
		trackEventWithParams("OrderClickCoupon", "DeliveryCoupon", "CouponNum", String.valueOf(paybill.couponInfo != null ? paybill.couponInfo.expressFeeUsableCount : 0));
	}

	@Override
	public final void setCreditsChosen(boolean isUseCredits) {
		long storeId = this.storeId;
		long checkoutId = paybill.checkoutId;
		if(isUseCredits) {
			model.chooseCredits(storeId, checkoutId);
		} else{
			model.unchooseCredits(storeId, checkoutId);
		}
	}

	@Override
	public final void onCreditsResult(boolean isUseCredits, Status status) {
		printLog(" setCreditsChooseStateResult isSuccess = " + status.isSuccess());
		if (listView == null) {
			return;
		}
		hideLoading();
		// Success reloads the whole checkout so the view is redrawn from server data; failure sets
		// the checkbox back to the opposite of the requested state.
		if(status.isSuccess()){
			reloadCheckout();
		} else{
			// 积分操作失败的话，还原为原状态
			listView.setCreditsCheckedState(!isUseCredits);
			if (isUseCredits) {
				ToastUtils.showToast(activity, R.string.use_credits_failed_tips);
			} else{
				ToastUtils.showToast(activity, R.string.unuse_credits_failed_tips);
			}
		}
	}

	public BaseResult getStoreData() {
		return storeData;
	}

	public PaybillData getPaybillData() {
		return paybill;
	}

	/**
	 * Both helpers call listView directly, so they need an attached view; the result handlers
	 * check listView first.
	 */
	protected final void showLoading() {
		listView.showLoading();
	}

	protected final void hideLoading() {
		listView.hideLoading();
	}

	public final void trackEvent(String eventId, String action) {
		Analytics.onEvent(activity, eventId, action);
	}

	public final void trackEventWithParams(String eventId, String action, String key, String value) {
		Analytics.onEventWithKeyValue(activity, eventId, action, key, value);
	}

	protected final void printLog(String value) {
		Logger.info(getClass().getSimpleName(), value);
	}

}
