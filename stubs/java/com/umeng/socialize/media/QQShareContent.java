// Stand-in for the Umeng share SDK's QQShareContent, written from the app's callers.
package com.umeng.socialize.media;

public class QQShareContent extends BaseShareContent {
}
