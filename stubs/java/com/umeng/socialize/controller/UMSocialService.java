// Stand-in for the Umeng share SDK's UMSocialService, written from the app's callers.
package com.umeng.socialize.controller;

import android.app.Activity;
import android.app.AlertDialog;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.ShareConfig;
import com.umeng.socialize.media.BaseShareContent;

import java.util.List;

/**
 * Offers the configured platforms in a dialog. Nothing is shared: picking a platform only
 * closes the dialog.
 */
public class UMSocialService {

	UMSocialService() {
	}

	public ShareConfig getConfig() {
		return ShareConfig.getInstance();
	}

	/**
	 * Nothing is shared, so the content is not kept.
	 */
	public void setShareMedia(BaseShareContent content) {
	}

	public void openShare(Activity activity, boolean forceLogin) {
		List<SHARE_MEDIA> platforms = getConfig().getPlatforms();
		String[] names = new String[platforms.size()];
		for (int i = 0; i < names.length; i++) {
			names[i] = platforms.get(i).toString();
		}
		new AlertDialog.Builder(activity).setTitle("分享到").setItems(names, (dialog, which) -> {
		}).show();
	}
}
