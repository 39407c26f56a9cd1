/*
 * Bottom-anchored popup that lists refund types on a wheel and reports the one the user picks.
 * setRefundTypes gives the list to an inner adapter and attaches that adapter to the wheel. The
 * wheel listeners keep mPos on the centred item, and confirm passes refundTypes.get(mPos) to the
 * public listener before sliding out. The scrolling flag, shared by the two wheel listeners, lets
 * a drag update mPos only once it ends. The content views must be bound before initListeners or
 * setRefundTypes run, since both use them without null checks.
 */
package com.norberel.eat.personal.reverse.fill.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norberel.base.BaseActivity;
import com.norberel.eat.R;
import com.norberel.eat.personal.domain.OutReverseFill.RefundTypeModel;
import com.norberel.eat.widget.BasePopupWindow;
import com.norberel.eat.widget.wheel.OnWheelChangedListener;
import com.norberel.eat.widget.wheel.OnWheelScrollListener;
import com.norberel.eat.widget.wheel.WheelView;
import com.norberel.eat.widget.wheel.adapter.AbstractWheelAdapter;

import java.util.List;

public final class RefundTypePopup extends BasePopupWindow {
	public interface OnRefundTypeSelectedListener {
		public void onRefundTypeSelected(RefundTypeModel type);
	}
	
	/**
	 * Optional; when null, confirm still closes the popup but reports nothing.
	 */
	public OnRefundTypeSelectedListener listener;
	
	private View cancelButton;
	private View confirmButton;
	private WheelView refundWheel;
	private RefundTypeAdapter refundAdapter;

	private List<RefundTypeModel> refundTypes;
	/**
	 * Index of the selected entry; starts at 0 and is not reset when a new list is set.
	 */
	private int mPos;
	
	public RefundTypePopup(BaseActivity mContext) {
		super(mContext, Gravity.BOTTOM);
	}
	
	@Override
	protected View createContentView(BaseActivity context) {
		return View.inflate(context, R.layout.view_reserve_fill_refund_type, null);
	}
	
	@Override
	protected void initViews() {
		setFocusable(true);
		setTouchable(true);
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}
	
	@Override
	protected void bindContentView(View content) {
		cancelButton = content.findViewById(R.id.rf_refund_cancel);
		confirmButton = content.findViewById(R.id.rf_refund_confirm);
		refundWheel = (WheelView) content.findViewById(R.id.rf_refund_wheel);
		
		refundWheel.setDrawShadows(false);
		refundWheel.setWheelBackground(R.drawable.pca_wheel_bg);
	}

	@Override
	protected void initListeners() {
		cancelButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				slideOut();
			}
		});
		
		confirmButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no list, or with mPos past the end (for example mPos 3 after a two-item
				// list is set), the tap is ignored and the popup stays open.
				if (refundTypes == null || refundTypes.isEmpty() || mPos >= refundTypes.size()) {
					return;
				}
				
				if (listener != null) {
					listener.onRefundTypeSelected(refundTypes.get(mPos));
				}
				
				slideOut();
			}
		});
		
		refundWheel.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// While a drag is in progress, intermediate changes are skipped;
				// onScrollingFinished reads the final item instead.
				if (scrolling) return;
				if (refundAdapter != null && refundTypes != null) {
					mPos = newValue;
					// Redraws the rows so getItemView recolours the new current item.
					refundAdapter.notifyDataChanged();
				}
			}
			
		});
		refundWheel.addScrollingListener(new OnWheelScrollListener() {
			@Override
			public void onScrollingStarted(WheelView wheel) {
				scrolling = true;
			}
			
			@Override
			public void onScrollingFinished(WheelView wheel) {
				scrolling = false;
				if (refundAdapter != null && refundTypes != null) {
					mPos = wheel.getCurrentItem();
					refundAdapter.notifyDataChanged();
				}
			}
		});
	}
	
	public void setRefundTypes(List<RefundTypeModel> data) {
		refundTypes = data;
		// A new adapter is built on each call, so the wheel shows the latest list; refundWheel
		// must already be bound.
		refundAdapter = new RefundTypeAdapter(activity, refundWheel, refundTypes);
		refundWheel.setViewAdapter(refundAdapter);
	}
	
	/**
	 * True between scroll start and finish; the changing listener reads it.
	 */
	private boolean scrolling = false;
	
	/**
	 * Supplies the wheel rows and keeps its own reference to the list it was built with.
	 */
	final class RefundTypeAdapter extends AbstractWheelAdapter {
		private WheelView wheel;
		private List<RefundTypeModel> refundTypes;
		
		private RefundTypeAdapter(Context context, WheelView wheel) {
			super(context);
			this.wheel = wheel;
		}
		
		public RefundTypeAdapter(Context context, WheelView wheel, List<RefundTypeModel> refundTypes) {
			this(context, wheel);
			this.refundTypes = refundTypes;
		}

		@Override
		public View getItemView(int index, View view, ViewGroup parent) {
			// Reuses the recycled row when one is given, else inflates a new one; either way the
			// layout's root is cast to TextView.
			TextView text = (TextView) view;
			if (view == null) {
				view = View.inflate(parent.getContext(), R.layout.view_reverse_fill_reserve_list_item, null);
				text = (TextView) view;
			}
			
			// The wheel's current item is drawn in the darker colour and all others in the lighter
			// one.
			if (index == wheel.getCurrentItem()) {
				text.setTextColor(context.getResources().getColor(R.color.color_333333));
			} else {
				text.setTextColor(context.getResources().getColor(R.color.color_999999));
			}
			
			text.setText(refundTypes.get(index).getDesc());
			return view;
		}

		@Override
		public int getItemsCount() {
			// A null list yields an empty wheel.
			return refundTypes == null ? 0 : refundTypes.size();
		}

		@Override
		protected CharSequence getItemText(int index) {
			return refundTypes.get(index).getDesc();
		}
	}
}
