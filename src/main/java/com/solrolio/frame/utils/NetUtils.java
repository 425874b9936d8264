/*
 * Reports connectivity from the active network's info, and finds a non-loopback IPv4 address by
 * walking the network interfaces.
 */
package com.solrolio.frame.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

public class NetUtils {
	private static NetworkInfo activeInfo(Context ctx) {
		ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing service and a missing active network both yield null, which each check treats
		// as not connected.
		return cm == null ? null : cm.getActiveNetworkInfo();
	}

	/** 网络是否连接 */
	public static boolean isConnected(Context ctx) {
		NetworkInfo info = activeInfo(ctx);
		return info != null && info.isConnected();
	}

	/** 当前网络是否wifi */
	public static boolean isWifiDataEnable(Context ctx) {
		NetworkInfo info = activeInfo(ctx);
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	/** 本机IPv4地址，取不到时返回127.0.0.1 */
	public static String getIP(Context ctx) {
		try {
			// Returns the first match in interface enumeration order, so when several interfaces
			// are up the choice is not tied to the active network.
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress addr : Collections.list(ni.getInetAddresses())) {
					if (!addr.isLoopbackAddress() && addr instanceof Inet4Address) {
						return addr.getHostAddress();
					}
				}
			}
		} catch (Exception e) {
		}
		// Any exception, including a null interface enumeration passed to Collections.list, falls
		// through to the loopback address.
		return "127.0.0.1";
	}
}
