/*
 * Shows a web page in a WebView. initView reads the "url" extra and takes the layout id from
 * layout(); initData, which BaseActivity runs after initView, loads that url. The back bar
 * finishes the screen.
 */
package com.cn.cymetra.nursdapp.activity;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.cn.cymetra.nursdapp.R;

/**
 * 热门资讯详情的Activity; KnowledgeActivity shows a knowledge article the same way.
 */
public class HotActivity extends BaseActivity implements View.OnClickListener {

	private WebView webView;
	private String url;

	@Override
	public void initView() {
		setContentView(layout());
		url = getIntent().getStringExtra("url");
		im_back = (LinearLayout) findViewById(R.id.im_back);
		webView = (WebView) findViewById(R.id.webView);
		im_back.setOnClickListener(this);
		// 在当前WebView中打开链接
		webView.setWebViewClient(new WebViewClient());
	}

	/**
	 * Subclasses override this to use another layout, which must still contain the im_back and
	 * webView views.
	 */
	protected int layout() {
		return R.layout.guide_hot_details;
	}

	@Override
	public void initData() {
		webView.loadUrl(url);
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
