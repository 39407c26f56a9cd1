/*
 * Popup that lets the user pick a reverse service from a wheel and returns both the chosen model
 * and its index. setReverseServices builds the inner adapter and attaches it to the wheel. The
 * changing and scrolling listeners share the scrolling flag, so mPos follows single steps at once
 * but follows a drag only when it settles. Confirm checks mPos against the list, notifies the
 * listener and slides out, while cancel only slides out. bindContentView has to run before
 * initListeners and setReverseServices, which use the bound views directly.
 */
package com.norberel.eat.personal.reverse.fill.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norberel.base.BaseActivity;
import com.norberel.common.activity.TranslucentActivityHelper;
import com.norberel.eat.R;
import com.norberel.eat.personal.domain.OutReverseFill.ReverseServiceModel;
import com.norberel.eat.widget.BasePopupWindow;
import com.norberel.eat.widget.wheel.OnWheelChangedListener;
import com.norberel.eat.widget.wheel.OnWheelScrollListener;
import com.norberel.eat.widget.wheel.WheelView;
import com.norberel.eat.widget.wheel.adapter.AbstractWheelAdapter;

import java.util.List;

public final class ReverseServicePopup extends BasePopupWindow {
	public interface OnReverseServiceSelectedListener {
		public void onReverseServiceSelected(ReverseServiceModel service, int which);
	}
	
	/**
	 * Receives the selection; may be null, in which case confirm just closes the popup.
	 */
	public OnReverseServiceSelectedListener listener;
	
	private View cancelButton;
	private View confirmButton;
	private WheelView reverseWheel;
	private ReverseServiceAdapter reverseAdapter;

	private List<ReverseServiceModel> reverseServices;
	/**
	 * Position of the chosen service within reverseServices, starting at 0.
	 */
	private int mPos;
	
	public ReverseServicePopup(BaseActivity mContext) {
		// No gravity is passed, so placement comes from the base class's one-argument constructor.
		super(mContext);
	}
	
	@Override
	protected View createContentView(BaseActivity context) {
		return View.inflate(context, R.layout.view_reserve_fill_reserve_type, null);
	}

	@Override
	protected void initViews() {
		setFocusable(true);
		setTouchable(true);
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		TranslucentActivityHelper.restoreOpaque(activity);
	}
	
	@Override
	protected void bindContentView(View content) {
		cancelButton = content.findViewById(R.id.rf_reverse_cancel);
		confirmButton = content.findViewById(R.id.rf_reverse_confirm);
		reverseWheel = content.findViewById(R.id.rf_reverse_wheel);
		
		reverseWheel.setDrawShadows(false);
		reverseWheel.setWheelBackground(R.drawable.pca_wheel_bg);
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
				// A null or empty list, or an mPos beyond a shorter list, leaves the popup open
				// without notifying.
				if (reverseServices == null || reverseServices.isEmpty() || mPos >= reverseServices.size()) {
					return;
				}
				
				if (listener != null) {
					// mPos is passed as which, so the caller gets the index alongside the model.
					listener.onReverseServiceSelected(reverseServices.get(mPos), mPos);
				}
				
				slideOut();
			}
		});
		
		reverseWheel.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// Steps taken during a drag are ignored; the settled position is picked up in
				// onScrollingFinished.
				if (scrolling) return;
				if (reverseAdapter != null && reverseServices != null) {
					mPos = newValue;
					// Refreshes the rows so the highlight moves to the new current item.
					reverseAdapter.notifyDataChanged();
				}
			}
			
		});
		reverseWheel.addScrollingListener(new OnWheelScrollListener() {
			@Override
			public void onScrollingStarted(WheelView wheel) {
				scrolling = true;
			}
			
			@Override
			public void onScrollingFinished(WheelView wheel) {
				scrolling = false;
				if (reverseAdapter != null && reverseServices != null) {
					// getCurrentItem gives the item the wheel came to rest on.
					mPos = wheel.getCurrentItem();
					reverseAdapter.notifyDataChanged();
				}
			}
		});
	}
	
	public void setReverseServices(List<ReverseServiceModel> data) {
		reverseServices = data;
		// Replaces any earlier adapter; must be called after bindContentView, since reverseWheel
		// is used without a null check.
		reverseAdapter = new ReverseServiceAdapter(activity, reverseWheel, reverseServices);
		reverseWheel.setViewAdapter(reverseAdapter);
	}
	
	/**
	 * Set by the scrolling listener and read by the changing listener.
	 */
	private boolean scrolling = false;
	
	final class ReverseServiceAdapter extends AbstractWheelAdapter {
		private WheelView wheel;
		private List<ReverseServiceModel> reverseServices;
		
		private ReverseServiceAdapter(Context context, WheelView wheel) {
			super(context);
			this.wheel = wheel;
		}
		
		public ReverseServiceAdapter(Context context, WheelView wheel, List<ReverseServiceModel> reverseServices) {
			this(context, wheel);
			this.reverseServices = reverseServices;
		}

		@Override
		public View getItemView(int index, View view, ViewGroup parent) {
			// A recycled view is taken to be the TextView root of the row layout; otherwise a
			// fresh one is inflated.
			TextView text = (TextView) view;
			if (view == null) {
				view = View.inflate(parent.getContext(), R.layout.view_reverse_fill_reserve_list_item, null);
				text = (TextView) view;
			}
			
			// The index equal to the wheel's current item gets the darker colour, and every other
			// row the lighter one.
			if (index == wheel.getCurrentItem()) {
				text.setTextColor(context.getResources().getColor(R.color.color_333333));
			} else {
				text.setTextColor(context.getResources().getColor(R.color.color_999999));
			}
			
			text.setText(reverseServices.get(index).getDesc());
			return view;
		}

		@Override
		public int getItemsCount() {
			// Returns 0 for a null list, which gives an empty wheel.
			return reverseServices == null ? 0 : reverseServices.size();
		}

		@Override
		protected CharSequence getItemText(int index) {
			return reverseServices.get(index).getDesc();
		}
	}
}
