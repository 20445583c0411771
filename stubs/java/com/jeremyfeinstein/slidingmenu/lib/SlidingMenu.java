// Stand-in for the SlidingMenu library's SlidingMenu, written from the app's callers.
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Holds the menu behind the content. While the menu shows, the content is moved to the right
 * by the menu's width, so only a strip of behindOffset pixels of it stays on screen. The menu
 * appears and hides at once, without a slide.
 */
public class SlidingMenu extends FrameLayout {

	public static final int LEFT = 0;
	public static final int TOUCHMODE_FULLSCREEN = 1;

	private View content;
	private View menu;
	private int behindOffset;
	private Drawable shadow;
	private int shadowWidth;
	private boolean menuShowing;

	public SlidingMenu(Context context) {
		super(context);
	}

	public void setContent(View view) {
		content = view;
		addView(view);
	}

	public void setMenu(View view) {
		menu = view;
		menu.setVisibility(GONE);
		// Index 0 keeps the menu behind the content.
		addView(view, 0);
	}

	public void setBehindOffsetRes(int resID) {
		behindOffset = getResources().getDimensionPixelSize(resID);
		requestLayout();
	}

	public void setShadowDrawable(int resId) {
		shadow = getResources().getDrawable(resId);
		invalidate();
	}

	public void setShadowWidthRes(int resId) {
		shadowWidth = getResources().getDimensionPixelSize(resId);
		invalidate();
	}

	/**
	 * The menu is always laid out on the left, the only mode the app uses.
	 */
	public void setMode(int mode) {
	}

	/**
	 * The menu opens through toggle() only; swipes are not followed.
	 */
	public void setTouchModeAbove(int mode) {
	}

	public boolean isMenuShowing() {
		return menuShowing;
	}

	public void toggle() {
		menuShowing = !menuShowing;
		menu.setVisibility(menuShowing ? VISIBLE : GONE);
		requestLayout();
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (menuShowing) {
			menu.measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth() - behindOffset, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (menuShowing) {
			menu.layout(0, 0, menu.getMeasuredWidth(), menu.getMeasuredHeight());
		}
		int x = menuShowing ? getContentLeft() : 0;
		content.layout(x, 0, x + content.getMeasuredWidth(), content.getMeasuredHeight());
	}

	private int getContentLeft() {
		return getMeasuredWidth() - behindOffset;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (menuShowing) {
			int x = getContentLeft();
			shadow.setBounds(x - shadowWidth, 0, x, getHeight());
			shadow.draw(canvas);
		}
	}
}
