/*
 * Lists installed packages that are not marked as system apps, through a lazily created singleton.
 */
package com.dorlalio.soft.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 已安装软件工具
 */
public class SoftwareUtil {
	private static SoftwareUtil instance;
	private Context mContext;

	public static synchronized SoftwareUtil getInstance(Context context) {
		if (instance == null) {
			instance = new SoftwareUtil();
		}
		// The context is replaced on every call with its application context, so the singleton
		// never holds an Activity.
		instance.mContext = context.getApplicationContext();
		return instance;
	}

	/**
	 * 用户安装的应用（非系统应用）
	 */
	public List<PackageInfo> getUserAppInfos() {
		List<PackageInfo> list = new ArrayList<PackageInfo>();
		for (PackageInfo info : mContext.getPackageManager().getInstalledPackages(0)) {
			// Packages without applicationInfo are kept as well.
			if (info.applicationInfo == null
					|| (info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
				list.add(info);
			}
		}
		return list;
	}
}
