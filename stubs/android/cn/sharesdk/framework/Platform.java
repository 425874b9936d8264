/*
 * Stand-in for the social sharing SDK's Platform: a named share target.
 */
package cn.sharesdk.framework;

public class Platform {

	private final String mName;

	public Platform(String name) {
		mName = name;
	}

	public String getName() {
		return mName;
	}
}
