// Stand-in for the Umeng share SDK's UMSsoHandler, written from the app's callers.
package com.umeng.socialize.sso;

import android.content.Intent;

/**
 * Sign-in with a platform's own app. The stand-in signs in to none, so no result ever comes back.
 */
public abstract class UMSsoHandler {

	public void addToSocialSDK() {
	}

	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}
}
