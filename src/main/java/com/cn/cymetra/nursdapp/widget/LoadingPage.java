/*
 * FrameLayout subclass that adds only a context-only constructor.
 */
package com.cn.cymetra.nursdapp.widget;

import android.content.Context;
import android.widget.FrameLayout;

public class LoadingPage extends FrameLayout {

	public LoadingPage(Context context) {
		super(context);
	}
}
