/*
 * Shows one carer's profile, passed in as a serialized Chaperone.Data extra. initData fills labels
 * from that object, loads the head image on a background thread, and makes two CarerProtocl
 * requests keyed by the carer's id: service categories ("craft") and evaluation counts. All three
 * results return to the same handler, which updates the matching labels on the UI thread. The
 * certificate button opens a dialog with a WebView on a per-carer page. The subscribe button
 * forwards the same data object to Chaperone_Subscribe.
 */
package com.cn.cymetra.nursdapp.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cn.cymetra.nursdapp.R;
import com.cn.cymetra.nursdapp.bean.Chaperone;
import com.cn.cymetra.nursdapp.bean.Evaluate;
import com.cn.cymetra.nursdapp.bean.StaffCategory;
import com.cn.cymetra.nursdapp.fragment.ChaperoneFragment;
import com.cn.cymetra.nursdapp.protocl.CarerProtocl;
import com.cn.cymetra.nursdapp.utils.FileUtils;
import com.cn.cymetra.nursdapp.utils.UIUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

/**
 * 陪护详细页面
 * 
 */

public class ChaperoneDetails extends BaseActivity implements View.OnClickListener {

	/**
	 * The key used when passing data on to Chaperone_Subscribe. The incoming extra in initView is
	 * read under ChaperoneFragment.SER_KEY.
	 */
	public static final String SER_KEY = "com.cn.cymetra.baen.chaperone.details";

	// 在线预约按钮
	@ViewInject(R.id.btn_subscribe)
	private Button btn_subscribe;
	// 服务类别标签
	@ViewInject(R.id.tv_category)
	private TextView tv_category;
	// 详情介绍标签
	@ViewInject(R.id.tv_content)
	private TextView tv_content;
	// 性别标签
	@ViewInject(R.id.tv_gender)
	private TextView tv_gender;
	// 年龄标签
	@ViewInject(R.id.tv_age)
	private TextView tv_age;
	// 受教育程度标签
	@ViewInject(R.id.tv_education)
	private TextView tv_education;
	// 婚姻情况标签
	@ViewInject(R.id.tv_marry)
	private TextView tv_marry;
	// 用户数据
	private Chaperone.Data data;
	// 姓名标签
	@ViewInject(R.id.tv_name)
	private TextView tv_name;
	@ViewInject(R.id.tv_nurse)
	private TextView tv_nurse;
	// 证书信息列表
	@ViewInject(R.id.lv_certificate)
	private ListView lv_certificate;
	// 返回按钮
	@ViewInject(R.id.im_back)
	private LinearLayout im_back;
	// 我的头像
	@ViewInject(R.id.im_chaper_photo)
	private ImageView im_chaper_photo;
	// 好评标签
	@ViewInject(R.id.tv_good_review)
	private TextView tv_good_review;
	// 中评标签
	@ViewInject(R.id.tv_medium_review)
	private TextView tv_medium_review;
	// 投诉标签
	@ViewInject(R.id.tv_complaint)
	private TextView tv_complaint;
	// 籍贯
	@ViewInject(R.id.tv_native)
	private TextView tv_native;
	// 擅长
	@ViewInject(R.id.tv_adept)
	private TextView tv_adept;
	// 工龄
	@ViewInject(R.id.tv_working_age)
	private TextView tv_working_age;
	// 语言
	@ViewInject(R.id.tv_language)
	private TextView tv_language;
	// 级别(从业类型)
	@ViewInject(R.id.tv_level)
	private TextView tv_level;
	// 服务人群
	@ViewInject(R.id.tv_crowd)
	private TextView tv_crowd;
	// 是否为平台推荐
	@ViewInject(R.id.tv_recommend)
	private TextView tv_recommend;
	/**
	 * Kept so finish can be called on the activity from the back handler.
	 */
	private Activity ctx;
	// 证书查看按钮
	@ViewInject(R.id.btn_certificate_details)
	private TextView btn_certificate_details;

	/**
	 * Filled by the craft_success reply; read only inside the handler.
	 */
	private StaffCategory mCategory;

	// 网络加载的头像图片
	private Bitmap headBitmap;
	/**
	 * Message id the image thread sends once headBitmap is ready.
	 */
	private final int ImSet = 1;
	// 护士证、健康证
	private String name[] = new String[] { "护士证", "健康证" };

	@Override
	public void initView() {
		setContentView(R.layout.chaperone_details);
		ctx = this;
		// 获取用户传递过来的数据
		data = (Chaperone.Data) getIntent().getSerializableExtra(
				ChaperoneFragment.SER_KEY);
		// A missing extra shows a toast and closes the screen.
		if (data == null) {
			UIUtils.showToastSafe("加载失败！");
			finish();
		}
		ViewUtils.inject(this);
		im_back.setOnClickListener(this);
		btn_subscribe.setOnClickListener(this);
		btn_certificate_details.setOnClickListener(this);

	}

	/**
	 * Rebuilt on each tap of the certificate button.
	 */
	private Dialog certificate;

	/**
	 * 显示陪护查看证书详细信息弹出框
	 * 
	 * @param url
	 *            网络路径
	 */
	private void showCertificateDiolg(String url) {
		certificate = new Dialog(ctx, R.style.CustomDialog);
		certificate.setCanceledOnTouchOutside(false);
		certificate.requestWindowFeature(Window.FEATURE_NO_TITLE);
		certificate.setContentView(R.layout.chaperone_certificate);
		WebView wv_certificate = (WebView) certificate
				.findViewById(R.id.wv_certificate);
		ImageView im_close = (ImageView) certificate
				.findViewById(R.id.im_close);
		im_close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				certificate.dismiss();
			}
		});

		// The page is loaded before show, so it may still be loading when the dialog appears.
		loadPage(wv_certificate, url);
		certificate.show();

	}

	/**
	 * 加载网络url
	 */
	private void loadPage(WebView wv, String url) {
		wv.loadUrl(url);
		// Loading the link in the same view and returning true keeps navigation inside this
		// WebView instead of handing it to an outside browser.
		wv.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});

		wv.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		// Wide viewport plus overview mode scales the page down to fit the dialog width.
		wv.getSettings().setUseWideViewPort(true);
		wv.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		wv.getSettings().setLoadWithOverviewMode(true);
		wv.loadUrl(url);
	}

	@Override
	public void initData() {
		// 加载网络图片
		setImage();
		// 设置姓名标签
		tv_name.setText("姓名：" + data.getName());
		// 设置性别
		int sex = Integer.parseInt(data.getSex());
		if (sex == 1) {
			tv_gender.setText("性别：男");
		} else {
			tv_gender.setText("性别：女");
		}
		// 设置年龄
		tv_age.setText("年龄：" + data.getAge());
		// 设置详情介绍
		tv_content.setText("详情介绍：" + data.getDesc());
		// 获取网络数据
		setCategory();

		// 设置受教育程度
		int education = Integer.parseInt(data.getEducation());
		// Codes 1 to 6 map to education levels; any other value leaves the label with its layout
		// text.
		if (education == 1) {
			tv_education.setText("学历：小学");
		} else if (education == 2) {
			tv_education.setText("学历：初中");
		} else if (education == 3) {
			tv_education.setText("学历：高中");
		} else if (education == 4) {
			tv_education.setText("学历：大学");
		} else if (education == 5) {
			tv_education.setText("学历：硕士");
		} else if (education == 6) {
			tv_education.setText("学历：博士");
		}
		// 设置婚姻情况
		int marry = Integer.parseInt(data.getMarry());
		// 0 means not married; any other number means married.
		if (marry == 0) {
			tv_marry.setText("婚否：否");
		} else {
			tv_marry.setText("婚否：是");
		}
		// 设置籍贯
		if (TextUtils.isEmpty(data.getPlace())) {
			// An empty or null place falls back to a fixed default.
			tv_native.setText("籍贯：河北");
		} else {
			tv_native.setText("籍贯：" + data.getPlace());
		}

		// 设置擅长
		tv_adept.setText("擅长：康复护理");
		// 设置工龄
		tv_working_age.setText("工龄：" + data.getYear() + "年");
		// 设置语言技能
		tv_language.setText("语言：普通话");
		// 设置从业级别或类型
		tv_level.setText("从业类型/级别：高级护理");
		// 设置服务人群
		tv_crowd.setText("服务人群：40岁以上");
		// 获取评价信息
		setEvaluate();

		// 是否为平台推荐
		tv_recommend.setText("是否为平台推荐：是");

		// 设置证书信息
		setData();

	}

	private Evaluate mEvaluate;

	/**
	 * 获取评价信息
	 */
	private void setEvaluate() {
		// 获取网络服务
		CarerProtocl carerProtocl = new CarerProtocl();
		// Keyed by the carer's id; the counts come back as evaluate_success.
		carerProtocl.setType(CarerProtocl.evaluate);
		carerProtocl.setSid(data.getId());
		carerProtocl.load(0, handler);
	}

	/**
	 * 获取陪护人员服务类别信息
	 */
	private void setCategory() {
		// 获取网络服务
		CarerProtocl carerProtocl = new CarerProtocl();
		// The category names come back as craft_success.
		carerProtocl.setType(CarerProtocl.craft);
		carerProtocl.setSid(data.getId());
		carerProtocl.load(0, handler);
	}

	private MyAdapter adapter;

	/**
	 * 加载证书信息
	 */
	private void setData() {
		// Rows come from the fixed name array, not from data.
		adapter = new MyAdapter();
		lv_certificate.setAdapter(adapter);
	}

	/**
	 * 加载服务器图片
	 */
	private void setImage() {
		// The network fetch runs off the main thread; the bitmap is compressed with UIUtils.comp,
		// stored in the field, then signalled through ImSet. If the fetch returns null, no message
		// is sent and the view keeps its layout image.
		new Thread() {

			@Override
			public void run() {
				// 从网络获取用户头像
				headBitmap = FileUtils.getHttpBitmap(data.getHead_url());
				if (headBitmap != null) {
					headBitmap = UIUtils.comp(headBitmap);
					handler.sendEmptyMessage(ImSet);
				}
			}
		}.start();
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 设置头像图片
			case ImSet:
				im_chaper_photo.setImageBitmap(headBitmap);
				break;
			// 加载陪护常用类别
			case CarerProtocl.craft_success:
				mCategory = (StaffCategory) msg.obj;
				if (mCategory != null) {
					String category = "";
					// Joins the names with "、" and adds no separator after the last one. Example:
					// [A, B, C] gives "A、B、C", and an empty list gives just "类别：".
					for (int i = 0; i < mCategory.getData().size(); i++) {
						if (mCategory.getData().size() - 1 == i) {
							category += mCategory.getData().get(i).getName();
						} else {
							category += mCategory.getData().get(i).getName()
									+ "、";
						}

					}
					tv_category.setText("类别：" + category);
				}
				break;
			// 设置评价信息
			case CarerProtocl.evaluate_success:
				mEvaluate = (Evaluate) msg.obj;
				if (mEvaluate != null) {
					System.out.println(mEvaluate.getData().getHao());
					tv_good_review
							.setText("好评：" + mEvaluate.getData().getHao() + "个");
					tv_medium_review.setText("中评:"
							+ mEvaluate.getData().getZhong() + "个");
					tv_complaint.setText("投诉：" + mEvaluate.getData().getCha()
							+ "个");

				} else {
					// A null reply is shown as a network error and the review labels keep their
					// previous text.
					UIUtils.showToastSafe("连接网络异常");
				}
				break;

			default:
				break;
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 返回
		case R.id.im_back:
			ctx.finish();
			break;
		// 查看证书详细信息
		case R.id.btn_certificate_details:

			// The carer's id is appended as the query parameter selecting whose certificates the
			// page shows.
			String url = "http://203.0.113.10/hs-web/Staff/Staff/staffCertificate?id="
					+ data.getId();
			showCertificateDiolg(url);
			break;
		// 在线预约
		case R.id.btn_subscribe:
			Intent intent = new Intent(this, Chaperone_Subscribe.class);
			Bundle value = new Bundle();
			// Sent under this class's SER_KEY; the receiving activity must read the same key.
			value.putSerializable(SER_KEY, data);
			intent.putExtras(value);
			startActivity(intent);
			break;

		}
	}

	private class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Always two rows, one per name entry.
			return name.length;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Inflated fresh on every call; convertView is not reused.
			View view = View.inflate(UIUtils.getContext(),
					R.layout.chaperone_certificate_item, null);
			TextView tv_certificate = (TextView) view
					.findViewById(R.id.tv_certificate);
			TextView btn_certificate_details = (TextView) view
					.findViewById(R.id.btn_certificate_details);
			tv_certificate.setText(name[position]);

			btn_certificate_details.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
				}
			});

			return view;
		}

	}
}
