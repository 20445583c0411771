// Stand-in for the Umeng share SDK's QZoneShareContent, written from the app's callers.
package com.umeng.socialize.media;

public class QZoneShareContent extends BaseShareContent {
}
