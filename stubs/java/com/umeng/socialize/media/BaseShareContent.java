// Stand-in for the Umeng share SDK's share content base, written from the app's callers.
package com.umeng.socialize.media;

/**
 * Text, title and link of a share to one platform.
 */
public class BaseShareContent {

	private String shareContent;
	private String title;
	private String targetUrl;

	public void setShareContent(String shareContent) {
		this.shareContent = shareContent;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setTargetUrl(String targetUrl) {
		this.targetUrl = targetUrl;
	}
}
