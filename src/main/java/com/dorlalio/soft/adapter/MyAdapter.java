/*
 * Hides the ShareSDK logo when the ShareSDK authorization page is created.
 */
package com.dorlalio.soft.adapter;

import cn.sharesdk.framework.authorize.AuthorizeAdapter;

public class MyAdapter extends AuthorizeAdapter {
	@Override
	public void onCreate() {
		//隐藏ShareSDK Logo
		hideShareSDKLogo();
	}
}
