/*
 * Shows a radio-button tab bar and puts a child fragment into the fl_guide container for the
 * checked tab: HotFragment, KnowFragment or FavorableFragment. onCreateView adds an initial
 * HotFragment and checks the hot tab, and each later change of checked tab replaces the
 * container's fragment with a newly built one.
 */
package com.cn.cymetra.nursdapp.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import com.cn.cymetra.nursdapp.R;
import com.cn.cymetra.nursdapp.utils.UIUtils;

public class GuideFragment extends Fragment implements
		RadioGroup.OnCheckedChangeListener {

	private RadioGroup rg_extend_function; // 切换按钮的组合
	private FragmentTransaction transaction;
	private Fragment fragment;
	private Fragment fromFragment;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = View.inflate(UIUtils.getContext(), R.layout.guide_activity,
				null);
		rg_extend_function = (RadioGroup) view
				.findViewById(R.id.rg_extend_function);

		transaction = getFragmentManager().beginTransaction();
		fragment = new HotFragment();
		fromFragment = fragment;

		// 切换监听
		rg_extend_function.setOnCheckedChangeListener(this);
		// 默认点击
		rg_extend_function.check(R.id.rb_hot);

		// This add is committed after check(). If rb_hot was not already checked, check() has
		// already run onCheckedChanged, which committed its own replace with another HotFragment
		// before this add.
		transaction.add(R.id.fl_guide, fragment).commit();
		return view;
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Each case builds a new fragment and replaces fl_guide with it, so the previous child and
		// its state are dropped on every switch; fragment and fromFragment end up pointing at the
		// same instance.
		switch (checkedId) {
		case R.id.rb_hot:
			transaction = getFragmentManager().beginTransaction();
			fromFragment = null;
			fragment = new HotFragment();
			fromFragment = fragment;
			getFragmentManager().beginTransaction()
					.replace(R.id.fl_guide, fromFragment).commit();
			break;
		case R.id.rb_knowledge:
			fromFragment = null;
			fragment = new KnowFragment();
			fromFragment = fragment;
			getFragmentManager().beginTransaction()
					.replace(R.id.fl_guide, fromFragment).commit();
			break;
		case R.id.rb_favorable:
			fromFragment = null;
			fragment = new FavorableFragment();
			fromFragment = fragment;
			getFragmentManager().beginTransaction()
					.replace(R.id.fl_guide, fromFragment).commit();
			break;
		}
	}

}
