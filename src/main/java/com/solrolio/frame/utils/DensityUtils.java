/*
 * Converts dp and sp sizes to pixels using the context's display metrics, and exposes the screen's
 * density values.
 */
package com.solrolio.frame.utils;

import android.content.Context;
import android.util.TypedValue;

public class DensityUtils {
	/** dp 转 px */
	public static int dp2px(Context ctx, float dp) {
		// The cast truncates: 1.5dp at density 1.5 gives 2.25, which yields 2 pixels.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				ctx.getResources().getDisplayMetrics());
	}

	/** sp 转 px */
	public static int sp2px(Context ctx, float sp) {
		// sp also applies the user's font scale, so the result differs from dp whenever that scale
		// is not 1.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp,
				ctx.getResources().getDisplayMetrics());
	}

	/** 屏幕密度dpi */
	public static int getDensityDpi(Context ctx) {
		return ctx.getResources().getDisplayMetrics().densityDpi;
	}

	/** 屏幕密度 */
	public static float getDensity(Context ctx) {
		return ctx.getResources().getDisplayMetrics().density;
	}
}
