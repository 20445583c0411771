/*
 * Reuses the PatientRelevance screen and changes only its title, after super.initView has set the
 * layout.
 */
package com.cn.cymetra.nursdapp.activity;

import android.widget.TextView;

import com.cn.cymetra.nursdapp.R;

/*
 * 描    述：关联亲属，与关联患者相同，按手机号关联账号
 */
public class RelationRelevance extends PatientRelevance {

	@Override
	public void initView() {
		super.initView();
		((TextView) findViewById(R.id.tv_title)).setText("关联亲属");
	}
}
