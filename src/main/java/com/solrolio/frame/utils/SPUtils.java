/*
 * Stores and reads single values in the private preferences file, choosing the typed
 * SharedPreferences call from the runtime class of the value or of the default.
 */
package com.solrolio.frame.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences 读写，按值的类型存取
 */
public class SPUtils {
	/** 保存的文件名 */
	public static final String FILE_NAME = "share_data";

	private static SharedPreferences sp(Context ctx) {
		return ctx.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
	}

	/** 按 value 的类型保存 */
	public static void put(Context ctx, String key, Object value) {
		SharedPreferences.Editor editor = sp(ctx).edit();
		// Any type other than Boolean, Integer, Long or Float is cast to String, so a Double
		// throws ClassCastException; a null value goes to putString, which removes the key.
		if (value instanceof Boolean) {
			editor.putBoolean(key, (Boolean) value);
		} else if (value instanceof Integer) {
			editor.putInt(key, (Integer) value);
		} else if (value instanceof Long) {
			editor.putLong(key, (Long) value);
		} else if (value instanceof Float) {
			editor.putFloat(key, (Float) value);
		} else {
			editor.putString(key, (String) value);
		}
		// apply writes to disk in the background, while the in-memory value is visible to the next
		// get at once.
		editor.apply();
	}

	/** 按默认值的类型读取 */
	public static Object get(Context ctx, String key, Object defaultValue) {
		SharedPreferences sp = sp(ctx);
		// The default's type must match how the key was stored, or the typed getter throws
		// ClassCastException; a null default reads a string.
		if (defaultValue instanceof Boolean) {
			return sp.getBoolean(key, (Boolean) defaultValue);
		} else if (defaultValue instanceof Integer) {
			return sp.getInt(key, (Integer) defaultValue);
		} else if (defaultValue instanceof Long) {
			return sp.getLong(key, (Long) defaultValue);
		} else if (defaultValue instanceof Float) {
			return sp.getFloat(key, (Float) defaultValue);
		}
		return sp.getString(key, (String) defaultValue);
	}
}
