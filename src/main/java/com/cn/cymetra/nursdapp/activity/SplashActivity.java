/*
 * Startup screen that checks for a newer build, then routes the user onward. initView shows a
 * background sized to the display, reads the installed versionCode and prepares the download
 * dialog. It then starts checkUpdate on a background thread. That thread reads the remote version
 * and apk URL and probes the apk size. After at least 2 seconds it posts either SHOW_UPDATE_DIALOG
 * or GOHOME. GOHOME leads to message 3, which opens the guide on first run or lets getDatas choose
 * the login or main screen. Accepting an update downloads the apk with progress messages, opens
 * the installer and then continues to GOHOME.
 */
package com.cn.cymetra.nursdapp.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.WindowManager;
import android.widget.ImageView;

import com.cn.cymetra.nursdapp.MainActivity;
import com.cn.cymetra.nursdapp.R;
import com.cn.cymetra.nursdapp.bean.Advice;
import com.cn.cymetra.nursdapp.utils.FileUtils;
import com.cn.cymetra.nursdapp.utils.MyConstants;
import com.cn.cymetra.nursdapp.utils.UIUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * splash activity
 */
@SuppressLint("NewApi")
public class SplashActivity extends BaseActivity {
	
	/**
	 * Installed version code; it stays 0 if the package lookup fails, and checkUpdate compares it
	 * with the remote value.
	 */
	private int versionCode;
	private String versionName;
	private String desc;
	/**
	 * Apk location from the version response, set on the check thread and later used by
	 * downloadAndInstallApk.
	 */
	private String udpateUrl;
	/**
	 * Apk size in bytes from the content-length probe (-1 if the server omits it); the download
	 * dialog shows it in KB.
	 */
	private int fileLength;
	
	private ProgressDialog progressDialog;
	private Activity ctx;
	private final int SHOW_UPDATE_DIALOG = 101;// 提示更新
	private final int GOHOME = 100;// 进入主界面,3同样也是;
	/**
	 * Preferences holding the first-run flag, user id and stored login time read during routing.
	 */
	private SharedPreferences sp;
	private List<Advice> mDatas;
	public static final String SER_KEY = "com.cn.cymetra.login.baen.ser";

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case SHOW_UPDATE_DIALOG:
					showUpdateDialog();
					break;
				// Progress update posted from the download callback; obj is the downloaded amount
				// in KB.
				case 10:
					int result = (Integer) msg.obj;
					progressDialog.setProgress(result);
					break;
				case GOHOME:
					// GOHOME only forwards to message 3, so every path that wants to leave the
					// splash shares the same routing.
					handler.sendEmptyMessage(3);
					break;
				case 3:
					// A missing flag counts as first run, so a fresh install always sees the guide
					// first.
					boolean isFirstRunning = sp.getBoolean(MyConstants.KEY_isFirstRunning, true);
					if(isFirstRunning){
						Intent intent = new Intent(SplashActivity.this, GuideLogoAvtivity.class);
						startActivity(intent);
						finish();
					} else {
						getDatas();
					}
					break;
				default:
					break;
			}
		}
	};

	@Override
	public void initView() {
		setContentView(R.layout.splash_activity);
		sp = getSharedPreferences(MyConstants.SP_NAME, Context.MODE_PRIVATE);
		ctx = this;
		// The progress dialog must exist before checkUpdate can lead to a download that sends
		// progress messages.
		showDown();
		ImageView im_bg = (ImageView) findViewById(R.id.im_bg);
		//内存优化
		WindowManager manager = getWindowManager();
		int hight =manager.getDefaultDisplay().getHeight();
		int width =manager.getDefaultDisplay().getWidth();
		Bitmap btp = FileUtils.decodeSampledBitmapFromResource(this.getResources(), R.drawable.login2_bg, width, hight);

		im_bg.setImageBitmap(btp);
		// 获取版本号
		PackageManager pm = getPackageManager();
		try {
			// 参1:包名----获取自己的报信息
			// 参2:额外的信息,可以去看
			PackageInfo packInfo = pm.getPackageInfo(getPackageName(), 0);
			versionName = packInfo.versionName;
			versionCode = packInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// Started after versionCode is read, because the check thread compares against it.
		checkUpdate();
	}

	private void showDown() {
		// 下载进度
		progressDialog = new ProgressDialog(this);
		progressDialog.setTitle("下载");
		progressDialog.setMessage("下载进度");
		// 使用水平进度条显示
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		// 进度显示形式
		progressDialog.setProgressNumberFormat("%1d kb/%2d kb");
		progressDialog.setCancelable(true);
	}

	private void getDatas() {
		new Thread() {

			public void run() {
				SystemClock.sleep(1000);
				String newData = getCurrentData();
				// With a stored user id the login age decides the target: more than 60 days clears
				// every preference and forces a new login.
				if(!TextUtils.isEmpty(sp.getString(MyConstants.KEY_USER_ID, ""))) {
					String loadTime = sp.getString(MyConstants.KEY_LONGING_TIME, "");
					int days = getDay(loadTime, newData);
					if(days > 60) {
						sp.edit().clear().commit();
						Intent intent = new Intent(UIUtils.getContext(), LoginActivity.class);
						startActivity(intent);
						finish();
					} else {
						Intent intent = new Intent(UIUtils.getContext(), MainActivity.class);
						startActivity(intent);
						finish();
					}
				} else {
					Intent intent = new Intent(UIUtils.getContext(), LoginActivity.class);
					startActivity(intent);
					finish();
				}
			}
		}.start();
	}

	@Override
	public void initData() {
		
	}
	
	/**
	 * Parses both yyyyMMdd strings and returns whole days between them. The millisecond difference
	 * is divided as a long before the cast, so partial days are dropped. For example, 47 hours
	 * apart gives 1.
	 */
	private int getDay(String beginTime,String endTime){
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
        Date bdate=null;
        try {
            bdate = format.parse(beginTime);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        Date edate=null;
        try {
            edate = format.parse(endTime);
        } catch (ParseException e) {
            e.printStackTrace();
        }
       GregorianCalendar cal1 = new GregorianCalendar();
       GregorianCalendar cal2 = new GregorianCalendar();
       cal1.setTime(bdate);
       cal2.setTime(edate);
       // 24 * 3600 * 1000 = 86,400,000 ms per day, which still fits in int.
       double day = (cal2.getTimeInMillis() - cal1.getTimeInMillis()) / (24 * 3600 * 1000);
	   return (int)day;
	}
	 
	/**
	 * Today's date in the same yyyyMMdd pattern getDay parses.
	 */
	private String getCurrentData() {
		// 3.创建一个最新日期的字符串
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
		Date curDate = new Date(System.currentTimeMillis());
		// 2.格式化currentdata 获取一个字符串日期
		String formattedDate = formatter.format(curDate);
		return formattedDate;
 	}

	private void checkUpdate() {

		new Thread() {
			public void run() {
				// The message is obtained before the try so each catch can set its target and the
				// finally block always posts it.
				Message msg = Message.obtain();
				long startTime = SystemClock.uptimeMillis();
				try {
					URL url = new URL("http://203.0.113.10/wit120-happ-interface/System/Version/getHappVersion.html?hid=-1");
					HttpURLConnection conn = (HttpURLConnection) url.openConnection();
					conn.setRequestMethod("GET");
					conn.setConnectTimeout(2000);
					// Asks for an uncompressed body. The second request uses the same header so
					// the content length it reports is the real byte size.
					conn.setRequestProperty("Accept-Encoding","identity");//解决问题
					int responseCode = conn.getResponseCode();
					if (responseCode == 200) {
						InputStream inputStream = conn.getInputStream();
						String result =FileUtils.convertStream2Str(inputStream);
						JSONObject jsonObj=new JSONObject(result);
						// The data member is read as text and parsed again to reach version and
						// url.
						String data = jsonObj.getString("data");
						JSONObject jsonObj1=new JSONObject(data);
						int newCode =jsonObj1.getInt("version");
						udpateUrl = jsonObj1.getString("url");
						URL u = new URL(udpateUrl);
						HttpURLConnection conn1 = (HttpURLConnection) u.openConnection();
						conn1.setRequestMethod("GET");
						conn1.setConnectTimeout(2000);
						conn1.setRequestProperty("Accept-Encoding", "identity");// 解决问题
						// Only connects to read the apk's content length for the progress dialog;
						// no body is read.
						conn1.connect();
						fileLength = conn1.getContentLength();
						conn1.disconnect();
						// Any difference from the installed code, higher or lower, leads to the
						// update dialog.
						if (versionCode == newCode) {
							msg.what = GOHOME;
						} else {
							msg.what = SHOW_UPDATE_DIALOG;
						}
					} else {
						msg.what = GOHOME;
						UIUtils.showToastSafe("错误码:1001,请联系客服");
					}
					conn.disconnect();
				} catch (MalformedURLException e) {
					e.printStackTrace();
					msg.what = GOHOME;
					UIUtils.showToastSafe("错误码:1002,请联系客服");
				} catch (IOException e) {
					e.printStackTrace();
					msg.what = GOHOME;
					UIUtils.showToastSafe("错误码:1003,请联系客服");
				} catch (JSONException e) {
					e.printStackTrace();
					msg.what = GOHOME;
					UIUtils.showToastSafe("错误码:1004,请联系客服");
				} finally {
					long now = SystemClock.uptimeMillis();
					// Pads the splash to at least 2 seconds. For example, if the check took 500
					// ms, the thread sleeps another 1500 ms before posting.
					if (now - startTime < 2000) {
						try {
							Thread.sleep(2000 + startTime - now);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					handler.sendMessage(msg);
				}

			}

		}.start();

	}

	/*
	 * 弹出对话窗,提示是否更新.
	 */
	private void showUpdateDialog() {
		AlertDialog.Builder adb = new AlertDialog.Builder(ctx);
		adb.setTitle("提示更新");
		adb.setMessage(desc);
		adb.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			// 有下载有按钮进度更新
			@Override
			public void onClick(DialogInterface dialog, int which) {
				progressDialog.show();
				downloadAndInstallApk();
			}

		});
		// Dismissing the dialog with back is treated like cancel, so the user still moves on.
		adb.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				handler.sendEmptyMessage(GOHOME);
			}
		});
		adb.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// 主界面
				handler.sendEmptyMessage(GOHOME);
			}
		});
		adb.show();
	}

	/*
	 * 下载更新资源,并取自动安装
	 */
	protected void downloadAndInstallApk() {// xutls框架封装:
		HttpUtils httpUtils = new HttpUtils();
		// The apk is written to the root of external storage.
		String target = Environment.getExternalStorageDirectory()
				.getAbsolutePath() + "/小兔陪护.apk";
		httpUtils.download(udpateUrl, target, new RequestCallBack<File>() {

			@Override
			public void onSuccess(ResponseInfo<File> responseInfo) {
				progressDialog.dismiss();
				File apkFile = responseInfo.result;
				System.out.println("apkFile::" + apkFile.getAbsolutePath());
				Intent intent = new Intent();
				intent.setAction("android.intent.action.VIEW");
				intent.addCategory("android.intent.category.DEFAULT");
				// The package-archive MIME type makes the VIEW intent open the system installer
				// for the downloaded file.
				intent.setDataAndType(Uri.fromFile(apkFile),
						"application/vnd.android.package-archive");
				startActivityForResult(intent, 99);
			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
				super.onLoading(total, current, isUploading);
				int currentDiog = (int) current;
				progressDialog.onStart();
				// 文件总大小
				progressDialog.setMax(fileLength / 1024);
				int i = (int) current * 100 / (int) total;
				// setProgress用于设置ProgressDialog的当前进度
				Message msg = Message.obtain();
				msg.what = 10;
				// Sent through the handler so the dialog is updated on the main thread.
				msg.obj = currentDiog/1024;
				handler.sendMessage(msg);
			}

			@Override
			public void onFailure(HttpException exception, String message) {
				System.out.println(exception + "arg0");
				handler.sendEmptyMessage(GOHOME);
			}

		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Whatever the installer returns, routing continues through GOHOME.
		handler.sendEmptyMessage(GOHOME);
	}

}
