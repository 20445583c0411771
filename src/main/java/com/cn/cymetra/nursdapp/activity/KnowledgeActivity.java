/*
 * Reuses HotActivity's url loading and back button with its own layout.
 */
package com.cn.cymetra.nursdapp.activity;

import com.cn.cymetra.nursdapp.R;

/**
 * 科普知识详情的Activity
 */
public class KnowledgeActivity extends HotActivity {

	@Override
	protected int layout() {
		return R.layout.guide_knowledge_details;
	}
}
