// Stand-in for the Umeng share SDK's SHARE_MEDIA, written from the app's callers.
package com.umeng.socialize.bean;

/**
 * The share platforms, with the names the share panel shows.
 */
public enum SHARE_MEDIA {
	SINA("新浪微博"), WEIXIN("微信"), WEIXIN_CIRCLE("微信朋友圈"), QQ("QQ"), QZONE("QQ空间"), TENCENT("腾讯微博");

	private final String displayName;

	SHARE_MEDIA(String displayName) {
		this.displayName = displayName;
	}

	@Override
	public String toString() {
		return displayName;
	}
}
