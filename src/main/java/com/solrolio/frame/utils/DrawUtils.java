/*
 * Attaches one drawable resource beside the text of a TextView, at a caller-given pixel size and
 * on one of four sides picked by a direction code.
 */
package com.solrolio.frame.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

public class DrawUtils {
	/**
	 * 设置图片drawable
	 * @param ctx
	 * @param v 
	 * @param resId
	 * @param drawableW
	 * @param drawableH
	 * @param direction 方向 0左 1右 2下 3上
	 */
	public static void setViewDrawable(Context ctx,View v,int resId,int drawableW,int drawableH,int direction){
		// Any exception, such as one from loading an unknown resource id, is caught and ignored,
		// leaving the view's drawables as they were.
		try {
			Drawable drawable = ctx.getResources().getDrawable(resId);
			// setCompoundDrawables draws with the drawable's own bounds, so they must be set
			// first; 0,0 to drawableW,drawableH makes it exactly that many pixels.
			drawable.setBounds(0, 0 , drawableW, drawableH);//设置图片的大小
			// The chosen side gets the drawable and the other three are cleared to null; a
			// direction outside 0 to 3 changes nothing.
			switch (direction) {
			case 0:
				if (v instanceof TextView) {
					((TextView) v).setCompoundDrawables(drawable, null, null, null);
				} else if (v instanceof EditText) {
					((EditText) v).setCompoundDrawables(drawable, null, null, null);
				}
				break;

			case 1:
				if (v instanceof TextView) {
					((TextView) v).setCompoundDrawables(null, null,drawable, null);
				} else if (v instanceof EditText) {
					((EditText) v).setCompoundDrawables(null, null, drawable,  null);
				}
				break;
			case 2:
				if (v instanceof TextView) {
					((TextView) v).setCompoundDrawables(null, null, null, drawable);
				} else if (v instanceof EditText) {
					((EditText) v).setCompoundDrawables(null, null, null, drawable);
				}
				break;
			case 3:
				if (v instanceof TextView) {
					((TextView) v).setCompoundDrawables(null, drawable, null, null);
				} else if (v instanceof EditText) {
					((EditText) v).setCompoundDrawables(null, drawable, null, null);
				}
				break;
			}
		} catch (Exception e) {
		}
	}
}
