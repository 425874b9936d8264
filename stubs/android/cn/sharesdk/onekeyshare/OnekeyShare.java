/*
 * Stand-in for the social sharing SDK's one-key share: it posts nothing to any network; show()
 * records the share (the last one is kept in sLastShare) and reports it done with a toast.
 */
package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Map;

public class OnekeyShare {

	public static Map<String, String> sLastShare;

	private final Map<String, String> mParams = new HashMap<String, String>();

	public void setPlatform(String platform) {
		mParams.put("platform", platform);
	}

	public void setSilent(boolean silent) {
		mParams.put("silent", String.valueOf(silent));
	}

	public void setTitle(String title) {
		mParams.put("title", title);
	}

	public void setTitleUrl(String titleUrl) {
		mParams.put("titleUrl", titleUrl);
	}

	public void setText(String text) {
		mParams.put("text", text);
	}

	public void setImageUrl(String imageUrl) {
		mParams.put("imageUrl", imageUrl);
	}

	public void setUrl(String url) {
		mParams.put("url", url);
	}

	public void setSite(String site) {
		mParams.put("site", site);
	}

	public void setSiteUrl(String siteUrl) {
		mParams.put("siteUrl", siteUrl);
	}

	public void setVenueName(String venueName) {
		mParams.put("venueName", venueName);
	}

	public void setVenueDescription(String venueDescription) {
		mParams.put("venueDescription", venueDescription);
	}

	public void show(Context context) {
		sLastShare = mParams;
		Toast.makeText(context, "分享成功", Toast.LENGTH_SHORT).show();
	}
}
