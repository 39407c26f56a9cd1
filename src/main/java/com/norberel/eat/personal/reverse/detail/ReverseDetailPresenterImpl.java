/*
 * Loads one after-sales record by id and confirms its return, reporting to the attached view.
 * Requests go through the shared SRetrofit queue under this class's simple name, so destroy
 * cancels every pending request at once. attachView and setReverseId must come before create or
 * loadDetail, since both use the view and the id without checks. A successful confirmation calls
 * loadDetail again, so the view receives the updated record.
 */
package com.norberel.eat.personal.reverse.detail;

import android.content.Context;

import com.norberel.common.network.IRequestListener;
import com.norberel.common.network.RequestResult;
import com.norberel.common.network.SRetrofit;
import com.norberel.common.network.Status;
import com.norberel.common.util.ToastUtils;
import com.norberel.eat.R;
import com.norberel.eat.global.net.SRequestFactory;
import com.norberel.eat.personal.domain.OutReverseRecordDetail;

import retrofit2.Call;

public final class ReverseDetailPresenterImpl implements ReverseDetailContract.ReverseDetailPresenter {
	/**
	 * Every request is enqueued under this tag, and destroy cancels by the same tag.
	 */
	private String mTag = getClass().getSimpleName();
	private ReverseDetailContract.ReverseDetailView view;
	private long reverseId;
	private Context mContext;

	public ReverseDetailPresenterImpl(Context context) {
		mContext = context;
	}

	@Override
	public final void attachView(ReverseDetailContract.ReverseDetailView view) {
		this.view = view;
	}

	@Override
	public final void create() {
		loadDetail();
	}

	@Override
	public void setReverseId(long reverseId) {
		this.reverseId = reverseId;
	}

	@Override
	public final void loadDetail() {
		// Loading is shown before the request and hidden in both callbacks before the result is
		// passed on.
		view.showLoading();
		enqueueRequest(SRequestFactory.createPersonal().getReverseDetailById(reverseId), new IRequestListener() {
			@Override
			public void onSuccess(Call call, Object o, Status status) {
				OutReverseRecordDetail detail = (OutReverseRecordDetail) o;
				view.hideLoading();
				// A successful status with a null body is still reported as an error.
				if (status.isSuccess() && detail != null) {
					view.showDetail(detail);
				} else {
					view.showError(status);
				}
			}

			@Override
			public void onFailed(Call call, Status status, Throwable error) {
				view.hideLoading();
				view.showError(status);
			}
		});
	}

	@Override
	public void confirmReceipt() {
		view.showLoading();
		enqueueRequest(SRequestFactory.createPersonal().reverseConfirmReceipt(reverseId), new IRequestListener() {
			@Override
			public void onSuccess(Call call, Object o, Status status) {
				view.hideLoading();
				if (status.isSuccess() == true) {
					// Reloads so the screen shows the new status, then shows a success toast; a
					// failed status only shows the failure toast.
					loadDetail();
					ToastUtils.showToast(mContext, R.string.confirm_receipt_succ);
				} else {
					ToastUtils.showToast(mContext, R.string.confirm_receipt_failed);
				}
			}

			@Override
			public void onFailed(Call call, Status status, Throwable error) {
				view.hideLoading();
				if (status.isSuccess() == true) {
					loadDetail();
					ToastUtils.showToast(mContext, R.string.confirm_receipt_succ);
				} else {
					ToastUtils.showToast(mContext, R.string.confirm_receipt_failed);
				}
			}
		});
	}

	@Override
	public final void destroy() {
		// 取消所有网络请求
		SRetrofit.get().cancelCalls(mTag);
	}

	private <T> void enqueueRequest(Call<RequestResult<T>> call, final IRequestListener listener) {
		SRetrofit.get().enqueue(mTag, call, listener);
	}
}
