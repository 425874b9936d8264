/*
 * Draws a ring in two colours: a full circle for the remainder, and an arc for the progress share
 * that starts at the top and runs clockwise. The whole-number percent is centred inside. Each
 * setter stores a colour or the clamped progress and calls invalidate so onDraw repaints.
 */
package com.solrolio.frame.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 环形进度条，中间显示百分比
 */
public class CycleProgressbar extends View {

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mRect = new RectF();
	private final float mDensity;
	private int mTextColor = Color.WHITE;
	private int mProgressColor = Color.WHITE;
	private int mUnProgressColor = Color.GRAY;
	private float mProgress;

	public CycleProgressbar(Context context) {
		this(context, null);
	}

	public CycleProgressbar(Context context, AttributeSet attrs) {
		super(context, attrs);
		mDensity = getResources().getDisplayMetrics().density;
		mPaint.setTextAlign(Paint.Align.CENTER);
	}

	public void setTextColor_int(int color) {
		mTextColor = color;
		invalidate();
	}

	/** 已完成部分的颜色 */
	public void setProgressDrawable(int color) {
		mProgressColor = color;
		invalidate();
	}

	/** 未完成部分的颜色 */
	public void setUnProgressDrawable(int color) {
		mUnProgressColor = color;
		invalidate();
	}

	/** 进度百分比 0~100 */
	public void setProgress(float progress) {
		// Clamped, so 150 draws a full ring and -5 draws an empty one.
		mProgress = Math.max(0, Math.min(100, progress));
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The stroke is 3dp, and the oval is inset by half the stroke on each side so the line is
		// not clipped: a 100px view at density 2 gets an oval from 3 to 97.
		float stroke = 3 * mDensity;
		float size = Math.min(getWidth(), getHeight());
		float left = (getWidth() - size) / 2 + stroke / 2;
		float top = (getHeight() - size) / 2 + stroke / 2;
		mRect.set(left, top, left + size - stroke, top + size - stroke);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(stroke);
		mPaint.setColor(mUnProgressColor);
		canvas.drawOval(mRect, mPaint);
		mPaint.setColor(mProgressColor);
		// -90 degrees is the top of the ring; a progress of 25 sweeps 90 degrees.
		canvas.drawArc(mRect, -90, 360 * mProgress / 100, false, mPaint);
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setColor(mTextColor);
		// Text height is a quarter of the ring's diameter.
		mPaint.setTextSize(size / 4);
		// Subtracting half of descent plus ascent centres the glyphs on the midline; the int cast
		// drops fractions, so 99.9 shows as 99%.
		canvas.drawText((int) mProgress + "%", getWidth() / 2f,
				getHeight() / 2f - (mPaint.descent() + mPaint.ascent()) / 2, mPaint);
	}
}
