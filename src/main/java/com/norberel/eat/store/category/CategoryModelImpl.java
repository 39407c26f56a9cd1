/*
 * Fetches the category tree over the network and reports it through a callback. requestCategories
 * enqueues the call with SRetrofit under TAG. On success it forwards the result and its status; on
 * failure it forwards a null list with the status, so callers must handle null. destroy cancels
 * every call enqueued under TAG. accept does nothing.
 */
package com.norberel.eat.store.category;

import com.norberel.common.network.IRequestListener;
import com.norberel.common.network.RequestResult;
import com.norberel.common.network.SRetrofit;
import com.norberel.common.network.Status;
import com.norberel.eat.global.net.SRequestFactory;
import com.norberel.eat.store.domain.OutCategoryData;

import java.util.List;

import retrofit2.Call;

public final class CategoryModelImpl implements CategoryContract.CategoryModel {

	/**
	 * Groups this model's calls so destroy can cancel them together.
	 */
	final static String TAG = "CategoryModelImpl";

	@Override
	public final void accept(CategoryContract.CategoryPresenter presenter) {
	}

	@Override
	public final void requestCategories(
			final CategoriesLoadCallback callback) {
		Call<RequestResult<List<OutCategoryData>>> call = SRequestFactory
				.createStore().getProductCategories(0L, 4);
		IRequestListener<List<OutCategoryData>> listener = new IRequestListener<List<OutCategoryData>>() {

			@Override
			public final void onSuccess(Call<RequestResult<List<OutCategoryData>>> call,
					List<OutCategoryData> result, Status status) {
				if (null != callback) {
					callback.onCategoriesLoaded(result, status);
				}
			}

			@Override
			public final void onFailed(Call<RequestResult<List<OutCategoryData>>> call,
					Status status, Throwable cause) {
				if (null != callback) {
					callback.onCategoriesLoaded(null, status);
				}
			}
		};
		SRetrofit.get().enqueue(TAG, call, listener);
	}

	@Override
	public final void destroy() {
		SRetrofit.get().cancelCalls(TAG);
	}
}
