/*
 * Shows or hides the soft keyboard for an EditText, and hides it when a touch lands outside the
 * focused field.
 */
package com.solrolio.frame.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class KeyBoardUtils {
	/** 打开软键盘 */
	public static void openKeybord(EditText edt, Context ctx) {
		// The field takes focus first so that showSoftInput has a focused view to attach the
		// keyboard to.
		edt.requestFocus();
		InputMethodManager imm = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(edt, InputMethodManager.SHOW_FORCED);
	}

	/** 关闭软键盘 */
	public static void closeKeybord(EditText edt, Context ctx) {
		InputMethodManager imm = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(edt.getWindowToken(), 0);
	}

	/** 点击获得焦点的输入框以外的区域时隐藏软键盘 */
	public static void hideInputAuto(Activity act, MotionEvent ev) {
		// If nothing has focus, or the focused view is not an EditText, nothing happens (a null
		// focus fails instanceof).
		View v = act.getCurrentFocus();
		if (v instanceof EditText) {
			Rect r = new Rect();
			v.getGlobalVisibleRect(r);
			// Only a touch outside the field's visible rectangle closes the keyboard; touches
			// inside leave it open.
			if (!r.contains((int) ev.getRawX(), (int) ev.getRawY())) {
				closeKeybord((EditText) v, act);
			}
		}
	}
}
