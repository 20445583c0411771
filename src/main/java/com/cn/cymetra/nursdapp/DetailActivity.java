/*
 * Abstract base screen that builds a title-less window with a left sliding menu. It puts a
 * MenuFragment behind the content and an AdviceFragment in the content area, then calls the
 * subclass hooks initView and initData, in that order. Tapping im_user opens or closes the menu. A
 * static field holds the instance that was resumed most recently.
 */
package com.cn.cymetra.nursdapp;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.cn.cymetra.nursdapp.fragment.AdviceFragment;
import com.cn.cymetra.nursdapp.fragment.MenuFragment;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;

public abstract class DetailActivity extends SlidingFragmentActivity {
	
	private static final float TARGET_HEAP_UTILIZATION = 0.75f;
	private SlidingMenu slidingMenu;
	private ImageView im_user;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The window feature is requested before super.onCreate and before any content view is
		// set, because a window feature cannot be requested once content exists.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_page_activity);
		setBehindContentView(R.layout.menu_frame);
		im_user = (ImageView) findViewById(R.id.im_user);
		
		slidingMenu=getSlidingMenu();
		slidingMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		slidingMenu.setShadowDrawable(R.drawable.shadow);
		slidingMenu.setShadowWidthRes(R.dimen.shadow_width);
		slidingMenu.setMode(SlidingMenu.LEFT);
		slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);    
		
		im_user.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toggle();
			}
		});
		
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.menu, new MenuFragment(), "MENU").commit();
		
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.layout_content, new AdviceFragment(),"Advice").commit();

		// The fragment commits above are asynchronous, so the subclass hooks run before either
		// fragment is attached.
		initView();
		initData();		
	}

	public abstract void initView();
	public abstract void initData();
	
	/**
	 * Returns null if the "MENU" transaction has not run yet.
	 */
	public MenuFragment getMenuFragment() {
		return (MenuFragment) getSupportFragmentManager().findFragmentByTag("MENU");		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Holds the last resumed instance until it is destroyed.
		mForegroundActivity = this;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the field only when it still points at this instance, so destroying an older
		// instance does not clear a newer one that resumed later.
		if (mForegroundActivity == this) {
			mForegroundActivity = null;
		}
	}
	
	public static DetailActivity mForegroundActivity = null;
	public static DetailActivity getForegroundActivity() {
		return mForegroundActivity;
	}
}
