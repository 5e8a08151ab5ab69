/*
 * EditText that shows a clear icon as its right compound drawable while focused and non-empty.
 * Releasing a touch over that icon empties the text. The view is its own focus listener and text
 * watcher, and both paths toggle the icon through setClearIconVisible. hasFoucs records focus so
 * that text changes show the icon only while focused. Replacing the focus listener from outside
 * stops the focus-based toggling.
 */
package com.raldaro.helper.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

/**
 * 带清除按钮的输入框：有焦点且有内容时右侧显示清除图标，点击图标清空内容
 */
public class ClearEditText extends EditText implements View.OnFocusChangeListener, TextWatcher {

	/** 右侧清除图标 */
	private Drawable mClearDrawable;
	private boolean hasFoucs;

	public ClearEditText(Context context) {
		this(context, null);
	}

	public ClearEditText(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.editTextStyle);
	}

	public ClearEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		// Index 2 is the right drawable. An icon set there in XML is reused; otherwise a system
		// clear icon is loaded.
		mClearDrawable = getCompoundDrawables()[2];
		if (mClearDrawable == null) {
			mClearDrawable = getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel);
		}
		// Icon bounds use the intrinsic size, or 1.5 times the text size when that is unknown. A
		// taller icon is scaled down to that height with its ratio kept: a 48x48 icon at text size
		// 20 becomes 30x30.
		int size = (int) (getTextSize() * 1.5f);
		int w = mClearDrawable.getIntrinsicWidth() > 0 ? mClearDrawable.getIntrinsicWidth() : size;
		int h = mClearDrawable.getIntrinsicHeight() > 0 ? mClearDrawable.getIntrinsicHeight() : size;
		if (h > size && size > 0) {
			w = w * size / h;
			h = size;
		}
		mClearDrawable.setBounds(0, 0, w, h);
		// setCompoundDrawables uses the drawable's own bounds, which is why the bounds are set
		// first. The icon starts hidden.
		setClearIconVisible(false);
		setOnFocusChangeListener(this);
		addTextChangedListener(this);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The check runs only while a right drawable is shown, which means only while the icon is
		// visible.
		if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null) {
			// 点在图标所在的横向区域内则清空
			boolean touchable = event.getX() > (getWidth() - getTotalPaddingRight())
					&& event.getX() < (getWidth() - getPaddingRight());
			// Only the horizontal band is checked, not the vertical position. super.onTouchEvent
			// still runs afterwards, so normal cursor handling continues.
			if (touchable) {
				setText("");
			}
		}
		return super.onTouchEvent(event);
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		this.hasFoucs = hasFocus;
		// Gaining focus with text already present shows the icon, and losing focus always hides
		// it.
		setClearIconVisible(hasFocus && getText().length() > 0);
	}

	protected void setClearIconVisible(boolean visible) {
		Drawable right = visible ? mClearDrawable : null;
		Drawable[] ds = getCompoundDrawables();
		setCompoundDrawables(ds[0], ds[1], right, ds[3]);
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int count, int after) {
		// Text changes made while unfocused, such as setText from code, leave the icon as it is.
		if (hasFoucs) {
			setClearIconVisible(s.length() > 0);
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void afterTextChanged(Editable s) {
	}
}
