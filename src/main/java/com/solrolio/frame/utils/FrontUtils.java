/*
 * Scales a view's fixed layout width and height from the 720×1280 design size to the real screen
 * size.
 */
package com.solrolio.frame.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public class FrontUtils {
	/** 设计稿的屏幕尺寸 */
	private static final float BASE_W = 720f, BASE_H = 1280f;

	/**
	 * 比例适配：按屏幕与设计稿的比例缩放界面中控件的固定宽高
	 * @param layoutResId 控件所在布局（当前界面的布局）
	 */
	public static void changeViewSize(Context ctx, int layoutResId, int viewId, int screenW, int screenH) {
		// ctx must be an Activity, or the cast throws ClassCastException.
		View v = ((Activity) ctx).findViewById(viewId);
		ViewGroup.LayoutParams lp = v == null ? null : v.getLayoutParams();
		// A missing view, a view without layout params, or a non-positive screen size leaves
		// everything unchanged.
		if (lp == null || screenW <= 0 || screenH <= 0) {
			return;
		}
		// Only positive sizes are scaled, so MATCH_PARENT and WRAP_CONTENT (negative constants)
		// stay as they are; a 360px width on a 1080px-wide screen becomes 540px.
		if (lp.width > 0) {
			lp.width = (int) (lp.width * screenW / BASE_W);
		}
		if (lp.height > 0) {
			lp.height = (int) (lp.height * screenH / BASE_H);
		}
		v.setLayoutParams(lp);
	}
}
