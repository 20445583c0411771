// Stand-in for the Umeng share SDK's UMSsoHandler, written from the app's callers.
package com.umeng.socialize.sso;

import android.content.Intent;

import com.umeng.socialize.bean.ShareConfig;

/**
 * Sign-in with a platform's own app. The stand-in signs in to none, so no result ever comes back.
 */
public abstract class UMSsoHandler {

	private final int requestCode;

	protected UMSsoHandler(int requestCode) {
		this.requestCode = requestCode;
	}

	public int getRequestCode() {
		return requestCode;
	}

	public void addToSocialSDK() {
		ShareConfig.getInstance().addSsoHandler(this);
	}

	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}
}
