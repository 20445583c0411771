/*
 * Shows a promotion's detail page in a WebView and lets the user share it through the Umeng share
 * panel. initView sets the layout, registers per-platform share content and the QQ, QZone and
 * WeChat handlers on mController, then loads the page named by the required "url" intent extra.
 * The share button opens the panel, and onActivityResult hands login (SSO) results back to the
 * matching platform handler. initData dereferences tv_title, so it relies on initView having run
 * first.
 */
package com.cn.cymetra.nursdapp.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cn.cymetra.nursdapp.R;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.QZoneShareContent;
import com.umeng.socialize.sso.QZoneSsoHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.sso.UMSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

/**
 * 优惠活动详情的Activity
 */
public class FavorableActivity extends BaseActivity implements View.OnClickListener  {

	private LinearLayout im_back;
	private TextView tv_title;
	private String url;
	private WebView wv_favorable;
	private Activity ctx;
	private Button btn_share;

	/**
	 * umeng发送微信要使用的变量
	 */
	private final UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");
	private SHARE_MEDIA mPlatform = SHARE_MEDIA.SINA;
	/**
	 * 分享内容
	 */
	private void setShareContent() {

		// Each content object holds the title, text and target link for one platform, and all are
		// registered on the same mController that onClick later uses to open the share panel.
		WeiXinShareContent weixinContent = new WeiXinShareContent();
		weixinContent.setShareContent("来自友盟社会化组件（SDK）让移动应用快速整合社交分享功能-微信。http://www.umeng.com/social");
		weixinContent.setTitle("友盟社会化分享组件-微信");
		
		weixinContent.setTargetUrl("http://www.umeng.com/social");
		mController.setShareMedia(weixinContent);
		
		// 设置朋友圈分享的内容
		CircleShareContent circleMedia = new CircleShareContent();
		circleMedia.setShareContent("来自友盟社会化组件（SDK）让移动应用快速整合社交分享功能-朋友圈。http://www.umeng.com/social");
		circleMedia.setTitle("友盟社会化分享组件-朋友圈");

		circleMedia.setTargetUrl("http://www.umeng.com/social");
		mController.setShareMedia(circleMedia);

		// 设置QZone分享内容
		QZoneShareContent qzone = new QZoneShareContent();
		qzone.setShareContent("share test");

		qzone.setTargetUrl("http://www.umeng.com");
		
		qzone.setTitle("QZone title");

		mController.setShareMedia(qzone);
		
		// 设置QQ分享内容
		QQShareContent qqShareContent = new QQShareContent();
		qqShareContent.setShareContent("来自友盟社会化组件（SDK）让移动应用快速整合社交分享功能 -- QQ");
		
		qqShareContent.setTitle("hello, title");
		
		qqShareContent.setTargetUrl("http://www.umeng.com/social");
		mController.setShareMedia(qqShareContent);	
		
	}
	/**
	 * 初始化友盟分享
	 */
	private void configPlatforms() {
		//初始化QQ和Qzone分享
		addQQQZonePlatform();
		//初始化微信分享
		addWXPlatform();
	}

	@Override
	public void initView() {
		setContentView(R.layout.guide_favorable_details);
		//设置分享内容
		setShareContent();
		//配置友盟各个社区控件
		configPlatforms();
		// A missing "url" extra throws a RuntimeException and ends the activity. This check comes
		// after share setup, so the SDK is already configured by the time it fails.
		url = getIntent().getStringExtra("url");
		if(url==null){
			throw new RuntimeException("没有对应的优惠详情url");
		}
		im_back = (LinearLayout) findViewById(R.id.im_back);
		tv_title = (TextView) findViewById(R.id.tv_title);
		btn_share = (Button) findViewById(R.id.btn_share);
		wv_favorable = (WebView) findViewById(R.id.wv_favorable);
		tv_title.setText("优惠详情");
		im_back.setOnClickListener(this);
		btn_share.setOnClickListener(this);
		
		//在本应用进行WebView的打开  
		//帮助WebView处理各种通知、请求事件 
		wv_favorable.setWebViewClient(new WebViewClient(){ 
			@Override 
			public boolean shouldOverrideUrlLoading(WebView view, String url) { 
			//在当前WebView中打开链接 
			wv_favorable.loadUrl(url); 
			return true; 
			} 
		}); 
		//设置WebView属性，能够执行Javascript脚本
		wv_favorable.getSettings().setJavaScriptEnabled(true);
		//加载需要显示的网页 
		wv_favorable.loadUrl(url);
	}
	
	
	
	/**
	 * QQ and QZone are built from the same appId and appKey. Each addToSocialSDK call registers
	 * its handler with the SDK so that platform is available when sharing.
	 */
	private void addQQQZonePlatform() {
		String appId = "YOUR_QQ_APP_ID";
		String appKey = "YOUR_QQ_APP_KEY";
		// 添加QQ支持, 并且设置QQ分享内容的target url
		UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(this, appId,
				appKey);
		qqSsoHandler.setTargetUrl("http://www.umeng.com/social");
		qqSsoHandler.addToSocialSDK();

		// 添加QZone平台
		QZoneSsoHandler qZoneSsoHandler = new QZoneSsoHandler(this, appId,
				appKey);
		qZoneSsoHandler.addToSocialSDK();
	}
	
	/**
	 * Two handlers are made from the same WeChat credentials. Only the second has
	 * setToCircle(true), so the first serves chat sharing and the second serves Moments.
	 */
	private void addWXPlatform() {
		// 注意：在微信授权的时候，必须传递appSecret
		String appId = "YOUR_WEIXIN_APP_ID";
		String appSecret = "YOUR_WEIXIN_APP_SECRET";
		// 添加微信平台
		UMWXHandler wxHandler = new UMWXHandler(this,appId,appSecret);
		wxHandler.addToSocialSDK();

		// 支持微信朋友圈
		UMWXHandler wxCircleHandler = new UMWXHandler(this,appId,appSecret);
		wxCircleHandler.setToCircle(true);
		wxCircleHandler.addToSocialSDK();
	}
	private void regListener() {
		wv_favorable.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}
		});
	}

	/**
	 * Sets the same title text as initView, using the tv_title view that initView bound.
	 */
	@Override
	public void initData() {
		tv_title.setText("优惠详情");
	}
	
	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Looks up the handler that started an authorization with this request code. A null result
		// means the result came from another request, so nothing is passed on.
		UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(requestCode);
		if(ssoHandler != null){
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
			}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.im_back:
			finish();
			break;
		case R.id.btn_share:
			// The platform list is set again on every tap, just before the panel opens.
			mController.getConfig().setPlatforms(SHARE_MEDIA.WEIXIN,SHARE_MEDIA.WEIXIN_CIRCLE,SHARE_MEDIA.QQ ,SHARE_MEDIA.QZONE, SHARE_MEDIA.SINA,SHARE_MEDIA.TENCENT);
			mController.openShare(this, false);
			break;
		}
	}

}
