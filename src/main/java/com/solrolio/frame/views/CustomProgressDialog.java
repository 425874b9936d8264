/*
 * A loading dialog built from a fixed style and layout, obtainable only through createDialog.
 * Outside touches do not close it, but back still cancels it.
 */
package com.solrolio.frame.views;

import android.app.Dialog;
import android.content.Context;

import com.dorlalio.soft.R;

/**
 * 加载中对话框：转圈加一行文字
 */
public class CustomProgressDialog extends Dialog {

	private CustomProgressDialog(Context context) {
		super(context, R.style.CircularDialog);
		setContentView(R.layout.dialog_custom_progress);
		setCanceledOnTouchOutside(false);
	}

	public static CustomProgressDialog createDialog(Context context) {
		return new CustomProgressDialog(context);
	}
}
