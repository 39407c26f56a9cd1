/*
 * Wraps each checkout endpoint in a Retrofit call built by SRequestFactory, most of them carrying
 * the store's public parameters from PubParamsHelper.copyPubParams, and hands it to SRetrofit's
 * queue. Each listener forwards its result to exactly one presenter callback: queries to
 * onQueryResult, address saves to onSaveAddrResult, credits toggles to onCreditsResult and
 * submission to onSubmitResult. Apart from the presenter and the tag no state is kept, so requests
 * can be issued in any order and may overlap.
 */
package com.norberel.eat.store.orderfill;

import com.norberel.common.network.IRequestListener;
import com.norberel.common.network.RequestResult;
import com.norberel.common.network.SRetrofit;
import com.norberel.common.network.Status;
import com.norberel.eat.global.net.PubParamsHelper;
import com.norberel.eat.global.net.SRequestFactory;
import com.norberel.eat.store.domain.InChooseCreditsParams;
import com.norberel.eat.store.domain.InSaveDeliveryAddr;
import com.norberel.eat.store.domain.InSubmitOrder;
import com.norberel.eat.store.domain.OutSubmitOrderData;
import com.norberel.eat.store.domain.PaybillOnlineData;
import com.norberel.eat.store.domain.PaybillOrderFoodData;

import retrofit2.Call;

/**
 * Issues the checkout requests and reports each outcome to the attached presenter.
 */
public final class OrderFillModelImpl implements OrderFillContract.OrderFillModel{

	/**
	 * Set by accept. Every callback checks it for null, so a result that arrives with no presenter
	 * is dropped.
	 */
	OrderFillContract.OrderFillPresenter presenter;
	/**
	 * Tag passed to SRetrofit with every enqueued call; it is the simple class name, so all
	 * requests from this model share one tag.
	 */
	private String mTag = getClass().getSimpleName();

	@Override
	public void accept(OrderFillContract.OrderFillPresenter object) {
		presenter = object;
	}

	/**
	 * Both successes and failures go to onQueryResult. On failure the data is null, so the presenter
	 * must check status before using it.
	 */
	@Override
	public void queryCheckout(long storeId, Long addrId) {
		// The public parameters for storeId are attached through copyPubParams; addrId may be null
		// and is passed on as given.
		Call<RequestResult<PaybillOnlineData>> call = SRequestFactory.createStore(
				PubParamsHelper.copyPubParams(storeId)).queryCheckout(addrId);
		executeRequest(call, new IRequestListener<PaybillOnlineData>() {
			@Override
			public void onSuccess(Call<RequestResult<PaybillOnlineData>> call, PaybillOnlineData data, Status status) {
				if (presenter != null) {
					presenter.onQueryResult(data, status);
				}
			}

			@Override
			public void onFailed(Call<RequestResult<PaybillOnlineData>> call, Status status, Throwable throwable) {
				if (presenter != null) {
					presenter.onQueryResult(null, status);
				}
			}
		});
	}

	/**
	 * Same flow as queryCheckout for the order-food checkout; its PaybillOrderFoodData also goes
	 * to onQueryResult, with null data on failure.
	 */
	@Override
	public void queryOrderFoodCheckout(long storeId, Long addrId) {
		Call<RequestResult<PaybillOrderFoodData>> call = SRequestFactory.createStore(
				PubParamsHelper.copyPubParams(storeId)).queryOrderFoodCheckout(addrId);
		executeRequest(call, new IRequestListener<PaybillOrderFoodData>() {
			@Override
			public void onSuccess(Call<RequestResult<PaybillOrderFoodData>> call, PaybillOrderFoodData data, Status status) {
				if (presenter != null) {
					presenter.onQueryResult(data, status);
				}
			}

			@Override
			public void onFailed(Call<RequestResult<PaybillOrderFoodData>> call, Status status, Throwable throwable) {
				if (presenter != null) {
					presenter.onQueryResult(null, status);
				}
			}
		});
	}

	/**
	 * Built with createStore() and no store public parameters. Only the status is forwarded; a
	 * successful response body is ignored.
	 */
	@Override
	public void saveDeliveryAddr(InSaveDeliveryAddr inParams) {
		Call<RequestResult<Object>> call = SRequestFactory.createStore().saveDeliveryAddr(inParams);
		executeRequest(call, new IRequestListener<Object>() {
			// Success and failure both end in onSaveAddrResult, which tells them apart by
			// status.isSuccess().
			@Override
			public void onSuccess(Call<RequestResult<Object>> call, Object data, Status status) {
				if (presenter != null) {
					presenter.onSaveAddrResult(status);
				}
			}

			@Override
			public void onFailed(Call<RequestResult<Object>> call, Status status, Throwable throwable) {
				if (presenter != null) {
					presenter.onSaveAddrResult(status);
				}
			}
		});
	}

	/**
	 * Both callbacks pass true, the requested state rather than the outcome. On failure the presenter
	 * can then revert to false.
	 */
	@Override
	public void chooseCredits(long storeId, long checkoutId) {
		InChooseCreditsParams inParams = new InChooseCreditsParams(checkoutId);
		Call<RequestResult<Object>> call = SRequestFactory.createStore(
				PubParamsHelper.copyPubParams(storeId)).chooseCredits(inParams);
		executeRequest(call, new IRequestListener<Object>() {
			@Override
			public void onSuccess(Call<RequestResult<Object>> call, Object data, Status status) {
				if (presenter != null) {
					presenter.onCreditsResult(true, status);
				}
			}

			@Override
			public void onFailed(Call<RequestResult<Object>> call, Status status, Throwable throwable) {
				if (presenter != null){
					presenter.onCreditsResult(true, status);
				}
			}
		});
	}

	/**
	 * Mirror of chooseCredits. Both callbacks pass false.
	 */
	@Override
	public void unchooseCredits(long storeId, long checkoutId) {
		InChooseCreditsParams inParams = new InChooseCreditsParams(checkoutId);
		Call<RequestResult<Object>> call = SRequestFactory.createStore(
				PubParamsHelper.copyPubParams(storeId)).unchooseCredits(inParams);
		executeRequest(call, new IRequestListener<Object>() {
			@Override
			public void onSuccess(Call<RequestResult<Object>> call, Object data, Status status) {
				if (presenter != null) {
					presenter.onCreditsResult(false, status);
				}
			}

			@Override
			public void onFailed(Call<RequestResult<Object>> call, Status status, Throwable throwable) {
				if (presenter != null){
					presenter.onCreditsResult(false, status);
				}
			}
		});
	}

	/**
	 * On failure onSubmitResult gets null data, and the presenter picks its recovery from the
	 * status code.
	 */
	@Override
	public void submitOrder(long storeId, InSubmitOrder inParams) {
		Call<RequestResult<OutSubmitOrderData>> call = SRequestFactory.createStore(
				PubParamsHelper.copyPubParams(storeId)).submitOrder(inParams);
		executeRequest(call, new IRequestListener<OutSubmitOrderData>() {
			@Override
			public void onSuccess(Call<RequestResult<OutSubmitOrderData>> call, OutSubmitOrderData data, Status status) {
				if (presenter != null) {
					presenter.onSubmitResult(data, status);
				}
			}

			@Override
			public void onFailed(Call<RequestResult<OutSubmitOrderData>> call, Status status, Throwable throwable) {
				if (presenter != null) {
					presenter.onSubmitResult(null, status);
				}
			}
		});
	}

	/**
	 * The listener is a raw IRequestListener, so its type argument is not checked against T; each
	 * caller pairs a Call<RequestResult<X>> with an IRequestListener<X> to keep them matching.
	 */
	private <T> void executeRequest(Call<RequestResult<T>> call, IRequestListener listener) {
		SRetrofit.get().enqueue(mTag, call, listener);
	}
}
