/*
 * Wraps ShareSDK's one-key share dialog. It initialises the SDK, fills an OnekeyShare from a
 * ModelShareInfo, then shows it.
 */
package com.dorlalio.soft.utils;

import android.content.Context;

import com.dorlalio.soft.model.ModelShareInfo;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

/**
 * 分享工具
 */
public class ShareSdkUtil {

	public ShareSdkUtil(Context context) {
		// 初始化后分享弹窗才能取到平台列表
		ShareSDK.initSDK(context);
	}

	/**
	 * 分享
	 *
	 * @param platformName 平台名，为 null 时不指定平台
	 * @param silent 是否直接分享
	 * @param info 分享内容，为 null 时不分享
	 */
	public void showShare(Context context, String platformName, boolean silent, ModelShareInfo info) {
		// Initialisation repeats on every call and happens before the null check, so even a call
		// without content initialises the SDK for that context.
		ShareSDK.initSDK(context);
		if (info == null) {
			return;
		}
		OnekeyShare oks = new OnekeyShare();
		if (platformName != null) {
			oks.setPlatform(platformName);
		}
		oks.setSilent(silent);
		oks.setTitle(info.title);
		oks.setTitleUrl(info.titleUrl);
		oks.setText(info.text);
		oks.setImageUrl(info.imageUrl);
		oks.setUrl(info.url);
		oks.setSite(info.Site);
		oks.setSiteUrl(info.SiteUrl);
		oks.setVenueName(info.VenueName);
		oks.setVenueDescription(info.VenueDescription);
		// Every field of info is passed through as is.
		oks.show(context);
	}
}
