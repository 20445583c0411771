// Stand-in for the Umeng share SDK's UMWXHandler, written from the app's callers.
package com.umeng.socialize.weixin.controller;

import android.content.Context;

import com.umeng.socialize.sso.UMSsoHandler;

public class UMWXHandler extends UMSsoHandler {

	public UMWXHandler(Context context, String appId, String appSecret) {
	}

	/**
	 * Nothing is shared, so whether the share goes to the friends' circle is not kept.
	 */
	public void setToCircle(boolean toCircle) {
	}
}
