/*
 * Declares the two sides of the after-sales detail screen. The presenter takes the record id,
 * loads the detail and confirms receipt; the view shows the detail, errors and loading, and
 * receives its presenter through ResultCallback.
 */
package com.norberel.eat.personal.reverse.detail;

import com.norberel.common.mvp.Presenter;
import com.norberel.common.mvp.ResultCallback;
import com.norberel.common.network.Status;
import com.norberel.eat.personal.domain.OutReverseRecordDetail;

public interface ReverseDetailContract {
	interface ReverseDetailPresenter extends Presenter<ReverseDetailView> {
		void setReverseId(long reverseId);
		void loadDetail();
		void confirmReceipt();
	}

	interface ReverseDetailView extends ResultCallback<ReverseDetailPresenter> {
		void showDetail(OutReverseRecordDetail reverseDetail);
		void showError(Status status);
		void showLoading();
		void hideLoading();
	}
}
