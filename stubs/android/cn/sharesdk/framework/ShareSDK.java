/*
 * Stand-in for the social sharing SDK's entry point: a fixed set of share targets, no service behind it.
 */
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

	private static Platform[] sPlatforms;

	public static void initSDK(Context context) {
		if (sPlatforms == null) {
			sPlatforms = new Platform[] { new Platform("Wechat"), new Platform("WechatMoments"),
					new Platform("SinaWeibo") };
		}
	}

	public static Platform[] getPlatformList() {
		return sPlatforms;
	}
}
