// Stand-in for the Umeng share SDK's share content base, written from the app's callers.
package com.umeng.socialize.media;

/**
 * Text, title and link of a share to one platform. Nothing is shared, so none of it is kept.
 */
public class BaseShareContent {

	public void setShareContent(String shareContent) {
	}

	public void setTitle(String title) {
	}

	public void setTargetUrl(String targetUrl) {
	}
}
