/*
 * An edit text that shows a clear icon in its right compound-drawable slot whenever it has text. A
 * tap released over that icon empties the field. The icon comes from the layout's right drawable
 * if one is set, or from a default resource otherwise. The view registers itself as both its own
 * focus listener and its own text watcher.
 */
package com.norberel.eat.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.norberel.eat.R;

public class ClearEditText extends AppCompatEditText implements TextWatcher,
		View.OnFocusChangeListener {

	private Drawable clearIcon;

	public ClearEditText(Context context) {
		this(context, null);
	}

	public ClearEditText(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.editTextStyle);
	}

	public ClearEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		// Index 2 is the right drawable. The icon is kept in this field because hiding it removes
		// it from the view's compound drawables.
		clearIcon = getCompoundDrawables()[2];
		if (clearIcon == null) {
			clearIcon = getResources().getDrawable(R.drawable.edit_input_clear);
		}

		// Explicit bounds are needed because setCompoundDrawables uses each drawable's current
		// bounds. Without them the icon would be drawn with zero size.
		clearIcon.setBounds(
				0,
				0,
				clearIcon.getIntrinsicWidth(),
				clearIcon.getIntrinsicHeight());
		setClearIconVisible(false);
		// A View keeps only one focus listener, so any later setOnFocusChangeListener call
		// replaces this one and the icon stops hiding on focus loss.
		setOnFocusChangeListener(this);
		addTextChangedListener(this);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (getCompoundDrawables()[2] != null) {
			if (event.getAction() == MotionEvent.ACTION_UP) {
				// The hit zone is the icon's width just left of the right padding, with both ends
				// excluded. For example, width 600, paddingRight 20 and icon width 40 give 540 < x
				// < 580.
				boolean touchable = event.getX()
						> (getWidth() - getPaddingRight() - clearIcon.getIntrinsicWidth())
						&& (event.getX() < ((getWidth() - getPaddingRight())));
				if (touchable) {
					this.setText("");
					// Returning false without calling super means this release is not passed on to
					// the normal EditText handling.
					return false;
				}
			}
		}

		// Touches that do not clear the field go through normal EditText handling, including
		// gaining focus and moving the cursor.
		return super.onTouchEvent(event);
	}

	@Override
	public void onFocusChange(View view, boolean hasFocus) {
		if (hasFocus) {
			setClearIconVisible(getText().length() > 0);
		} else {
			setClearIconVisible(false);
		}
	}

	protected void setClearIconVisible(boolean visible) {
		Drawable right = visible ? clearIcon : null;
		setCompoundDrawables(getCompoundDrawables()[0],
				getCompoundDrawables()[1], right, getCompoundDrawables()[3]);
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// This runs on every text change, including text set by code while the field is unfocused.
		// So the icon can appear even when the field does not have focus.
		setClearIconVisible(s.length() > 0);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void afterTextChanged(Editable s) {

	}

}
