/*
 * Formats a millisecond timestamp by a SimpleDateFormat pattern in the default locale, building a
 * new formatter on each call.
 */
package com.solrolio.frame.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtil {
	/** 毫秒数按 pattern 格式化 */
	public static String dateFormat(long millis, String pattern) {
		return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
	}
}
