// Stand-in for the Umeng share SDK's share configuration, written from the app's callers.
package com.umeng.socialize.bean;

import com.umeng.socialize.sso.UMSsoHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The platforms the share panel offers, shared by the whole app.
 */
public class ShareConfig {

	private static final ShareConfig INSTANCE = new ShareConfig();

	private final List<SHARE_MEDIA> platforms = new ArrayList<SHARE_MEDIA>();

	public static ShareConfig getInstance() {
		return INSTANCE;
	}

	public void setPlatforms(SHARE_MEDIA... medias) {
		platforms.clear();
		platforms.addAll(Arrays.asList(medias));
	}

	public List<SHARE_MEDIA> getPlatforms() {
		return platforms;
	}

	/**
	 * No sign-in screen is ever started, so no handler answers a request code.
	 */
	public UMSsoHandler getSsoHandler(int requestCode) {
		return null;
	}
}
