/*
 * Shrinks the text one pixel at a time from the caller's last set size until the unwrapped text
 * fits the content width, stopping at 8sp. A refit runs whenever the text, the set size or the
 * width changes.
 */
package com.solrolio.frame.views.AutofitTextView;

import android.content.Context;
import android.text.Layout;
import android.text.TextPaint;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * 自动缩小字号，使每一行文字都能在控件宽度内放下
 */
public class AutofitTextView extends TextView {

	private float mMaxSize;	// 调用者设置的字号(px)
	/**
	 * Eight scaled pixels, so the floor follows the user's font scale.
	 */
	private final float mMinSize;

	public AutofitTextView(Context context) {
		super(context);
		mMaxSize = getTextSize();
		mMinSize = 8 * getResources().getDisplayMetrics().scaledDensity;
	}

	@Override
	public void setTextSize(int unit, float size) {
		super.setTextSize(unit, size);
		// Records the requested size as the new ceiling before refitting, so a refit never starts
		// from an already shrunk size.
		mMaxSize = getTextSize();
		refit();
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
		refit();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Height-only changes do not change the available width.
		if (w != oldw) {
			refit();
		}
	}

	private void refit() {
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		// Before layout the width is zero, so early calls return and the first real size change
		// triggers the fit.
		if (width <= 0 || mMaxSize <= 0) {
			return;
		}
		TextPaint paint = new TextPaint(getPaint());
		float size = mMaxSize;
		paint.setTextSize(size);
		while (size > mMinSize && Layout.getDesiredWidth(getText(), paint) > width) {
			size -= 1;
			paint.setTextSize(size);
		}
		// Calls super directly, because the override would overwrite mMaxSize with the shrunk
		// size.
		super.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
	}
}
