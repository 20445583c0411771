package com.cn.cymetra.nursdapp.activity;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.cn.cymetra.nursdapp.R;

/**
 * 热门资讯详情的Activity
 */
public class HotActivity extends BaseActivity implements View.OnClickListener {

	private WebView wv_hot;
	private String url;

	@Override
	public void initView() {
		setContentView(R.layout.guide_hot_details);
		url = getIntent().getStringExtra("url");
		im_back = (LinearLayout) findViewById(R.id.im_back);
		wv_hot = (WebView) findViewById(R.id.wv_hot);
		im_back.setOnClickListener(this);
		// 在当前WebView中打开链接
		wv_hot.setWebViewClient(new WebViewClient());
	}

	@Override
	public void initData() {
		wv_hot.loadUrl(url);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.im_back:
			finish();
			break;
		}
	}
}
