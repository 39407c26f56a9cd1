/*
 * Multi-line EditText that changes only touch handling and keeps the three standard view
 * constructors.
 */
package com.norberel.eat.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 放在 ScrollView 里的多行输入框：内容超出时由它自己滚动，外层不抢走触摸。
 */
public class ScrollEditText extends AppCompatEditText {

	public ScrollEditText(Context context) {
		super(context);
	}

	public ScrollEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ScrollEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The parent is held off only when the text can actually scroll in some direction. When
		// all the text fits, the parent scrolls as normal.
		if (getParent() != null && (canScrollVertically(1) || canScrollVertically(-1))) {
			int action = event.getActionMasked();
			// Down and move events pass true, which keeps the parent out for the whole gesture. Up
			// or cancel passes false and gives control back.
			getParent().requestDisallowInterceptTouchEvent(
					action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL);
		}
		// The event always reaches EditText too, so cursor placement and text scrolling still
		// work.
		return super.onTouchEvent(event);
	}
}
