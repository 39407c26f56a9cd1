/*
 * A scroll view that shows an external "send to" view only after the address section has scrolled
 * at least its full fixed height up out of view, and hides it otherwise. Both views must be
 * present before anything happens: the address layout is found by id after inflation, and the
 * other view is supplied through setSendToView.
 */
package com.norberel.eat.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

import com.norberel.eat.R;

public class EatCheckoutScrollView extends ScrollView {

	private int addressHeight = 0;

	private View addressLayout;

	private View sendToView;

	public EatCheckoutScrollView(Context context) {
		super(context);
	}

	public EatCheckoutScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public EatCheckoutScrollView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		// The address section must be a descendant with this id in the inflated layout. Otherwise
		// addressLayout stays null and scrolling never toggles the other view.
		addressHeight = (int) getResources().getDimension(R.dimen.orderfill_addrlayout_height);
		addressLayout = findViewById(R.id.orderfill_addr_layout);
	}

	@Override
	protected void onScrollChanged(int x, int y, int oldx, int oldy) {
		super.onScrollChanged(x, y, oldx, oldy);

		if(addressLayout != null && sendToView != null) {
			Rect frame = new Rect();
			addressLayout.getGlobalVisibleRect(frame);

			// The view shows only when the section's top is at or above minus its height. For
			// example, with addressHeight 120, a top of -120 or less shows sendToView, while -50
			// hides it.
			if (frame.top < 0 && frame.top <= -addressHeight) {
				sendToView.setVisibility(VISIBLE);
			} else {
				sendToView.setVisibility(GONE);
			}
		}
	}

	public void setSendToView(View sendToView) {
		this.sendToView = sendToView;
	}
}
