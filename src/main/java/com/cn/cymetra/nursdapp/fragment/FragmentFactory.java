/*
 * Maps tab ids, which are radio button resource ids, to fragments. The first request for an id
 * creates that tab's fragment, and later calls return the same instance from a static map.
 */
package com.cn.cymetra.nursdapp.fragment;

import android.support.v4.app.Fragment;

import com.cn.cymetra.nursdapp.R;

import java.util.HashMap;

/**
 * 加载Fragement的工厂类
 */
public class FragmentFactory {
	/** Fragement标识 */
	private static final int TAB_HOT = R.id.rb_hot;// 热点护理
	private static final int TAB_KNOW = R.id.rb_knowledge;// 护理知识
	private static final int TAB_FAVOR = R.id.rb_favorable;// 有利可图
	private static final int TAB_ADVICE = R.id.rb_advice;// 医嘱下达
	private static final int TAB_CHaperone = R.id.rb_chaperonage;// 陪护质量
	private static final int TAB_RECORD = R.id.rb_record;// 护理记录
	private static final int TAB_GUIDE = R.id.rb_guide;// 在线指导
	private static final int TAB_PHARM = R.id.rb_pharm;// 用药指导
	/**
	 * Static, so it holds the result of the latest call across all callers.
	 */
	private static Fragment fragment;

	/** 缓存所有的fragment，K:TAB_HOT ,V:HOTFragement */
	private static HashMap<Integer, Fragment> mHashMapFragments = new HashMap<Integer, Fragment>();
	
	/** 根据不同的标识去创建不同的Fragement。 */
	public static Fragment createFragment(int tabId) {
		fragment = mHashMapFragments.get(tabId);// 从缓存中获取
		if (fragment == null) {
			// An id not listed here leaves fragment null; null is stored and returned, so each
			// later call for that id goes through the switch again.
			switch (tabId) {
			case TAB_HOT:
				fragment = new HotFragment();
				break;
			case TAB_KNOW:
				fragment = new KnowFragment();
				break;
			case TAB_FAVOR:
				fragment = new FavorableFragment();
				break;
			case TAB_ADVICE:
				fragment = new AdviceFragment();
				break;	
			case TAB_CHaperone:
				fragment = new ChaperoneFragment();
				break;
			case TAB_RECORD:
				fragment = new RecordFragment();
				break;
			case TAB_GUIDE:
				fragment = new GuideFragment();
				break;
			case TAB_PHARM:
				fragment = new PharmFagment();
				break;
			}
			// Each id gets at most one non-null fragment for the life of the process.
			mHashMapFragments.put(tabId, fragment);// 以标识为键缓存Fragment
		}
		return fragment;
	}

}
