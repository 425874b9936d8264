/*
 * Shows short toasts, either directly on the calling thread or posted to the main looper and
 * centred on screen.
 */
package com.solrolio.frame.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.Toast;

public class ToastUtil {
	/** 短时提示 */
	public static void showToast(Context ctx, String msg) {
		// Must run on a thread that has a Looper; showToastCenter is the variant to use from other
		// threads.
		Toast.makeText(ctx, msg, Toast.LENGTH_SHORT).show();
	}

	/** 屏幕居中提示，可在子线程调用（转到主线程显示） */
	public static void showToastCenter(final Context ctx, final String msg) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Toast toast = Toast.makeText(ctx, msg, Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
		});
	}
}
