// Stand-in for the Umeng share SDK's UMQQSsoHandler, written from the app's callers.
package com.umeng.socialize.sso;

import android.app.Activity;

public class UMQQSsoHandler extends UMSsoHandler {

	public UMQQSsoHandler(Activity activity, String appId, String appKey) {
	}

	/**
	 * Nothing is shared, so the link is not kept.
	 */
	public void setTargetUrl(String targetUrl) {
	}
}
