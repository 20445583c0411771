// Stand-in for the Umeng share SDK's WeiXinShareContent, written from the app's callers.
package com.umeng.socialize.weixin.media;

import com.umeng.socialize.media.BaseShareContent;

public class WeiXinShareContent extends BaseShareContent {
}
