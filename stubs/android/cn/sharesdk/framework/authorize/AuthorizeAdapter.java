/*
 * Stand-in for the social sharing SDK's authorize page adapter; no authorize page is shown here.
 */
package cn.sharesdk.framework.authorize;

public class AuthorizeAdapter {

	public void onCreate() {
	}

	public void hideShareSDKLogo() {
	}
}
