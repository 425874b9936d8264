/*
 * Wraps android.util.Log at error level; String.valueOf makes a null message print as the text
 * null.
 */
package com.solrolio.frame.utils;

import android.util.Log;

public class LogUtil {
	/** 错误日志；tag 为字符串或对象（取其类名） */
	public static void e(Object tag, String msg) {
		String t = tag instanceof String ? (String) tag : tag.getClass().getSimpleName();
		Log.e(t, String.valueOf(msg));
	}
}
