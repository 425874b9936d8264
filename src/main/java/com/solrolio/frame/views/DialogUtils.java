/*
 * An abstract dialog that inflates a layout with a title, a content slot and two buttons. It
 * routes the cancel button, the ok button and cancel events to the abstract callbacks. Title,
 * button texts, colours and content are filled in through setters. The buttons do not close the
 * dialog themselves, so subclasses call toCancle when done.
 */
package com.solrolio.frame.views;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dorlalio.soft.R;

/**
 * 通用对话框：标题、内容、取消和确定按钮。子类实现 ok（确定）、cancle（取消）、ignore（返回键或点外面关闭）
 */
public abstract class DialogUtils extends Dialog {

	private final TextView mTxtTitle;
	private final FrameLayout mLytContent;
	private final Button mBtnCancle;
	private final Button mBtnOk;

	public DialogUtils(Context context, int themeResId) {
		super(context, themeResId);
		// The layout must be set before the findViewById lookups below, which search the dialog's
		// content.
		setContentView(R.layout.dialog_utils);
		mTxtTitle = (TextView) findViewById(R.id.txt_title_dialog_utils);
		mLytContent = (FrameLayout) findViewById(R.id.lyt_content_dialog_utils);
		mBtnCancle = (Button) findViewById(R.id.btn_cancle_dialog_utils);
		mBtnOk = (Button) findViewById(R.id.btn_ok_dialog_utils);
		mBtnCancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancle();
			}
		});
		mBtnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ok();
			}
		});
		// Cancel events come from back, from an outside touch, or from a cancel() call; dismiss()
		// does not fire this listener.
		setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				ignore();
			}
		});
	}

	public abstract void ok();

	public abstract void cancle();

	public abstract void ignore();

	/** 关闭对话框 */
	public void toCancle() {
		// Uses dismiss rather than cancel, so closing here never triggers ignore.
		dismiss();
	}

	public void setContent(View view) {
		// Replaces any earlier content; the new view must not already have a parent, or addView
		// throws.
		mLytContent.removeAllViews();
		mLytContent.addView(view);
	}

	public void setDialogTitle(String title) {
		mTxtTitle.setText(title);
	}

	public void setDialogCancleBtn(String text) {
		mBtnCancle.setText(text);
	}

	public void setDialogOkBtn(String text) {
		mBtnOk.setText(text);
	}

	public void setDialogCancleBtnColor(int color) {
		mBtnCancle.setTextColor(color);
	}

	public void setDialogOkBtnColor(int color) {
		mBtnOk.setTextColor(color);
	}
}
