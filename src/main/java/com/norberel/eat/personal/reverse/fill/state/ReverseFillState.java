/*
 * Holds the selections of a reverse-fill form as integer codes, with -1 meaning nothing chosen
 * yet, and answers questions about them. The setters for reverse type and refund type notify a
 * shared StateObservable only when the value changes, while serviceType and status are plain
 * fields. validateStep checks the form's steps in order up to a given step and shows a toast for
 * the first missing input.
 */
package com.norberel.eat.personal.reverse.fill.state;

import com.norberel.common.util.ToastUtils;
import com.norberel.eat.EatApplication;
import com.norberel.eat.R;
import com.norberel.eat.location.photo.Photo;
import com.norberel.eat.personal.domain.ReverseOrderItem;
import com.norberel.eat.personal.reverse.fill.ReverseFillPresenter;

import java.util.List;

public final class ReverseFillState {
	public List<ReverseOrderItem> refundOrders;
	public List<ReverseOrderItem> serviceOrders;
	
	private int previousReverseType;
	public int reverseType = -1;
	private int previousRefundType;
	public int refundType = -1;
	public int serviceType = -1;
	public int status = -1;
	
	/**
	 * Each state gets its own observable, and the setters below send change events through it.
	 */
	public ReverseFillPresenter.StateObservable listener = new ReverseFillPresenter.StateObservable();
	
	/**
	 * Fires notifyReverseTypeChanged only on an actual change. Setting the same value again, or
	 * assigning the public field directly, notifies nothing.
	 */
	public void setReverseType(int reverseType) {
		previousReverseType = this.reverseType;
		this.reverseType = reverseType;
		
		if (previousReverseType != this.reverseType) {
			listener.notifyReverseTypeChanged();
		}
	}
	
	/**
	 * Works like setReverseType: notifyRefundTypeChanged fires only when the new value differs, so
	 * 0 then 1 notifies but 1 then 1 does not.
	 */
	public void setRefundType(int refundType) {
		previousRefundType = this.refundType;
		this.refundType = refundType;
		
		if (previousRefundType != this.refundType) {
			listener.notifyRefundTypeChanged();
		}
	}
	
	/**
	 * 是否需要物流信息
	 */
	public boolean isReturnShipping() {
		return (reverseType == 3 || reverseType == 6);
	}
	
	/**
	 * 是否需要上传图片
	 */
	public boolean requiresImages() {
		return reverseType == 1 || reverseType == 2;
	}
	
	/**
	 * 是否为仅退款
	 */
	public boolean isRefundOnly() {
		return reverseType == 2 || reverseType == 5 || reverseType == 6;
	}
	
	/**
	 * 是否允许选择退款类型
	 */
	public boolean allowsRefund() {
		// False only for codes 3 and 4, in which case validateStep skips the refund check.
		return reverseType != 4 && reverseType !=3;
	}
	
	/**
	 * 是否为退款
	 */
	public boolean isRefundMoney() {
		return refundType == 0;
	}
	
	/**
	 * 是否为退货
	 */
	public boolean isRefundGoods() {
		return refundType == 1;
	}
	
	/**
	 * 反馈类型与退款类型是否均为 0
	 */
	public boolean isInitialState() {
		return reverseType == 0 && refundType == 0;
	}
	
	/**
	 * 是否已选择反馈类型
	 */
	public boolean hasReverseType() {
		return reverseType >= 0;
	}
	
	/**
	 * 是否已选择服务类型
	 */
	public boolean hasServiceType() {
		return serviceType >= 0;
	}
	
	/**
	 * 是否已选择退款类型
	 */
	public boolean hasRefundType() {
		return refundType >= 0;
	}
	
	/** 检查服务单步骤输入合法性，不合法时提示并返回 true */
	public boolean validateStep(int step, List<Photo> mPhotos, List<ReverseOrderItem> selectedOrders) {
		// Stays true unless every check that applies to step passes.
		boolean invalid = true;
		
		// Each branch applies once step exceeds its threshold, and only the first failing branch
		// shows a toast; for example, step 3 with a service type, reverseType 1 and one photo
		// stops at the image check and returns true.
		if (step > 0 && !hasServiceType()) { // 是否已选择服务类型
			ToastUtils.showToast(EatApplication.getInstance(), R.string.rf_must_service_tip);
		} else if (step > 1 && !hasReverseType()) { // 是否已选反馈类型
			ToastUtils.showToast(EatApplication.getInstance(), R.string.rf_must_reverse_tip);
		} else if (step > 2 && requiresImages() && mPhotos.size() <= 1) { // 是否已上传图片
			ToastUtils.showToast(EatApplication.getInstance(), R.string.rf_must_image_tip);
		} else if (step > 3 && (selectedOrders == null || selectedOrders.isEmpty())) { // 是否已选择订单
			ToastUtils.showToast(EatApplication.getInstance(), R.string.rf_must_orders_tip);
		} else if (step > 4 && !hasRefundType() && allowsRefund()) { // 是否已选择退款方式
			ToastUtils.showToast(EatApplication.getInstance(), R.string.rf_must_refund_tip);
		} else {
			invalid = false;
		}
		
		return invalid;
	}
}
