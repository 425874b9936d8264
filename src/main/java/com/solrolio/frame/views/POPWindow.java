/*
 * A lazily created shared instance that builds popup windows from layouts: a follow-us panel for
 * one of two accounts, a share-platform grid fed by ShareSDK, and a dialog with a title, a
 * message, an ok button and an optional cancel button. Each popup spans the parent's width, wraps
 * its height, takes focus, and closes on outside touches. The share selector lives on the shared
 * instance, so the most recently set one receives every later share choice.
 */
package com.solrolio.frame.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;

import com.dorlalio.soft.R;
import com.dorlalio.soft.adapter.GrdSharePOPAdaper;
import com.dorlalio.soft.model.ModelShareInfo;

import java.util.Arrays;
import java.util.List;

/**
 * 弹出窗口：关注我们、分享平台选择、提示对话框
 */
public class POPWindow {

	/** 选中分享平台 */
	public interface OnShareSelector {
		void post(Platform data, ModelShareInfo info);
	}

	/** 对话框按钮：index 0 确定，1 取消 */
	public interface OnPopDialogBtnClickListener {
		void post(PopupWindow pop, int index);
	}

	/**
	 * Held statically for the life of the process; the synchronized getter ensures concurrent
	 * first calls create only one instance.
	 */
	private static POPWindow sInstance;
	/**
	 * Replaced by each setOnShareSelector call; when it is null, a share click only dismisses the
	 * popup.
	 */
	private OnShareSelector mOnShareSelector;

	private POPWindow() {
	}

	public static synchronized POPWindow GetSingleTon() {
		if (sInstance == null) {
			sInstance = new POPWindow();
		}
		return sInstance;
	}

	public void setOnShareSelector(OnShareSelector selector) {
		mOnShareSelector = selector;
	}

	private PopupWindow createPop(View root) {
		PopupWindow pop = new PopupWindow(root, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// A background drawable is set so that outside touches and back can dismiss the popup.
		pop.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		pop.setOutsideTouchable(true);
		return pop;
	}

	// 点击即关闭
	private void dismissOnClick(View v, final PopupWindow pop) {
		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pop.dismiss();
			}
		});
	}

	/**
	 * 关注我们
	 * @param which 1: 微信 2: 微博
	 */
	public void showWindow_AboutUs(Context context, View anchor, int which) {
		// Inflated with a null parent because the popup has no parent view yet; any which other
		// than 1 shows the Weibo image and text.
		View root = LayoutInflater.from(context).inflate(R.layout.pop_about_us, null);
		((ImageView) root.findViewById(R.id.img_icon_pop_about_us))
				.setImageResource(which == 1 ? R.drawable.ic_weichat : R.drawable.ic_weibo);
		((TextView) root.findViewById(R.id.txt_account_pop_about_us))
				.setText(which == 1 ? "微信公众号：扫描二维码关注我们" : "新浪微博：扫描二维码关注我们");
		PopupWindow pop = createPop(root);
		dismissOnClick(root.findViewById(R.id.btn_close_pop_about_us), pop);
		// Centred in the window that holds anchor; anchor only supplies the window.
		pop.showAtLocation(anchor, Gravity.CENTER, 0, 0);
	}

	/** 分享：平台宫格，点选后交给 OnShareSelector */
	public void showWindow_Share(Context context, View anchor, final ModelShareInfo info) {
		// Initialises ShareSDK on every call, before its platform list is read.
		ShareSDK.initSDK(context);
		// Arrays.asList gives a fixed-size list, which is enough here because it is only read.
		final List<Platform> platforms = Arrays.asList(ShareSDK.getPlatformList());
		View root = LayoutInflater.from(context).inflate(R.layout.pop_share, null);
		GridView grd = (GridView) root.findViewById(R.id.grd_pop_share);
		grd.setAdapter(new GrdSharePOPAdaper(context, platforms, R.layout.item_grd_studylevel_list));
		final PopupWindow pop = createPop(root);
		grd.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The popup is dismissed before the selector runs.
				pop.dismiss();
				if (mOnShareSelector != null) {
					// The grid position indexes the same platforms list that was given to the
					// adapter.
					mOnShareSelector.post(platforms.get(position), info);
				}
			}
		});
		dismissOnClick(root.findViewById(R.id.btn_cancel_pop_share), pop);
		// Shown at the bottom of the window that holds anchor.
		pop.showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
	}

	/** 提示对话框，cancelText 为空时不显示取消按钮 */
	public void showWindow_Dialog(Context context, String title, String message, String okText, String cancelText,
			View anchor, final OnPopDialogBtnClickListener listener) {
		View root = LayoutInflater.from(context).inflate(R.layout.pop_dialog, null);
		((TextView) root.findViewById(R.id.txt_title_pop_dialog)).setText(title);
		((TextView) root.findViewById(R.id.txt_message_pop_dialog)).setText(message);
		TextView btnOk = (TextView) root.findViewById(R.id.btn_ok_pop_dialog);
		TextView btnCancel = (TextView) root.findViewById(R.id.btn_cancel_pop_dialog);
		btnOk.setText(okText);
		btnCancel.setText(cancelText);
		// A null or empty cancelText hides the cancel button with GONE, so it takes no space.
		btnCancel.setVisibility(TextUtils.isEmpty(cancelText) ? View.GONE : View.VISIBLE);
		final PopupWindow pop = createPop(root);
		// Neither button dismisses the popup; the listener receives pop and must close it itself.
		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.post(pop, 0);
			}
		});
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.post(pop, 1);
			}
		});
		// Centred in the window that holds anchor.
		pop.showAtLocation(anchor, Gravity.CENTER, 0, 0);
	}
}
