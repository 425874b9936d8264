/*
 * Draws an outlined rounded bar whose left part is filled with the foreground colour in proportion
 * to a 0–100 progress. Centred text is drawn white over the filled part and in the foreground
 * colour over the rest. Each setter stores its value and calls invalidate, and onDraw repaints
 * everything from those fields with one shared Paint. Clicks reach OnProgressButtonClickListener
 * through the view's ordinary click listener.
 */
package com.solrolio.frame.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 带进度的按钮：圆角条按百分比用前景色填充，中间是文字
 */
public class ProgressButton extends View {

	public interface OnProgressButtonClickListener {
		void onClickListener();
	}

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mRect = new RectF();
	private final float mDensity;
	private String mText = "";
	private long mProgress;
	private int mForeground = Color.parseColor("#2FA4E7");

	public ProgressButton(Context context) {
		this(context, null);
	}

	public ProgressButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		// density turns dp into pixels: a 1dp border and a default height of 36dp.
		mDensity = getResources().getDisplayMetrics().density;
		mPaint.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
		mPaint.setTextAlign(Paint.Align.CENTER);
		// 布局里的 android:text 是初始文字
		TypedArray a = context.obtainStyledAttributes(attrs, new int[] { android.R.attr.text });
		setText(a.getString(0));
		a.recycle();
	}

	public void setText(String text) {
		mText = text == null ? "" : text;
		invalidate();
	}

	/** 进度百分比 0~100 */
	public void setProgress(long progress) {
		// Out-of-range values are clamped, so 150 becomes 100 and -5 becomes 0.
		mProgress = Math.max(0, Math.min(100, progress));
		invalidate();
	}

	public void setForeground(int color) {
		mForeground = color;
		invalidate();
	}

	public void setOnProgressButtonClickListener(final OnProgressButtonClickListener listener) {
		// This goes through setOnClickListener, so it replaces any click listener set on the view
		// before.
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onClickListener();
			}
		});
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Width follows the parent's spec, and height is 36dp unless the spec is EXACTLY, or
		// AT_MOST with a smaller limit.
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize((int) (36 * mDensity), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float stroke = mDensity;
		float radius = getHeight() / 2f;
		// For example, width 300 with progress 40 gives a filled strip 120px wide.
		float fill = getWidth() * mProgress / 100f;
		// The rect is inset by half the stroke so the border line is not cut off at the view's
		// edges.
		mRect.set(stroke / 2, stroke / 2, getWidth() - stroke / 2, getHeight() - stroke / 2);
		// 边框
		mPaint.setColor(mForeground);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(stroke);
		canvas.drawRoundRect(mRect, radius, radius, mPaint);
		mPaint.setStyle(Paint.Style.FILL);
		// ascent is negative, so subtracting half of descent+ascent moves the baseline down until
		// the text is vertically centred.
		float y = getHeight() / 2f - (mPaint.descent() + mPaint.ascent()) / 2;
		// 已填充部分：前景色底、白字
		canvas.save();
		// Clipping to the filled strip draws only that slice of the rounded rect, and only that
		// slice of the white text.
		canvas.clipRect(0, 0, fill, getHeight());
		canvas.drawRoundRect(mRect, radius, radius, mPaint);
		mPaint.setColor(Color.WHITE);
		canvas.drawText(mText, getWidth() / 2f, y, mPaint);
		canvas.restore();
		// 未填充部分：前景色字
		canvas.save();
		// This clip is the complement of the first one, so the text changes colour exactly at the
		// fill edge.
		canvas.clipRect(fill, 0, getWidth(), getHeight());
		mPaint.setColor(mForeground);
		canvas.drawText(mText, getWidth() / 2f, y, mPaint);
		canvas.restore();
	}
}
