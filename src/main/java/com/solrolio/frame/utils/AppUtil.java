/*
 * Reads the app's version data from the package manager, yields a stable device identifier, and
 * launches the system installer for an APK file.
 */
package com.solrolio.frame.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;

import java.io.File;
import java.util.UUID;

public class AppUtil {
	private static final String SP_KEY_DEVICE_ID = "device_id";

	private static PackageInfo packageInfo(Context ctx) {
		try {
			return ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			// The checked exception is rethrown unchecked, so getVerCode and getVerName need no
			// throws clause.
			throw new IllegalStateException(e);
		}
	}

	/** 版本号 */
	public static int getVerCode(Context ctx) {
		return packageInfo(ctx).versionCode;
	}

	/** 版本名 */
	public static String getVerName(Context ctx) {
		return packageInfo(ctx).versionName;
	}

	/** 设备唯一标识（ANDROID_ID，取不到时用一次生成并保存的UUID） */
	public static String getDeviceIdNoEncrypt(Context ctx) {
		String id = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
		// ANDROID_ID can come back null or empty. In that case a UUID kept under device_id in
		// SPUtils is used instead; it is generated and saved the first time it is needed, so later
		// calls return the same value.
		if (TextUtils.isEmpty(id)) {
			id = (String) SPUtils.get(ctx, SP_KEY_DEVICE_ID, "");
			if (TextUtils.isEmpty(id)) {
				id = UUID.randomUUID().toString();
				SPUtils.put(ctx, SP_KEY_DEVICE_ID, id);
			}
		}
		return id;
	}

	/** 安装apk */
	public static void installApk(Context ctx, File apk) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
		// NEW_TASK lets the activity start from a context that is not an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		ctx.startActivity(intent);
	}
}
