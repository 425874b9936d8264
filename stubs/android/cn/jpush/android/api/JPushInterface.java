/*
 * Stand-in for the push service's client (JPushInterface). The push service is not run here, so the
 * app's foreground / background notices go nowhere.
 */
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
