/*
 * Edits one existing medication reminder passed in through the intent and sends the change to the
 * server. initView reads the reminder, fills the name, dose and frequency fields, shows its date
 * range, and splits its time slots into dataTimes, which a grid shows through MyAdapter. The user
 * can clear and re-pick the date range with two chained date dialogs, and add or delete times.
 * Submitting copies the form into data, keeps the original id, and loads it through
 * RemindingProtocol with the handler as callback. On a success code the handler cancels the old
 * reminder's alarm, sets one for the new data, and shows a result dialog.
 */
package com.cn.cymetra.nursdapp.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.cn.cymetra.nursdapp.R;
import com.cn.cymetra.nursdapp.bean.Reminding;
import com.cn.cymetra.nursdapp.protocl.RemindingProtocol;
import com.cn.cymetra.nursdapp.utils.AalarmManager;
import com.cn.cymetra.nursdapp.utils.MyConstants;
import com.cn.cymetra.nursdapp.utils.UIUtils;
import com.cn.cymetra.nursdapp.view.MyTimePickerDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改和删除用药提醒页面
 * */
public class RemindingUpdate extends BaseActivity implements View.OnClickListener {

	/**
	 * Message code for refreshing the time grid; it shares the handler's switch with
	 * RemindingProtocol.UPDATESUCCESS, so the two values must differ.
	 */
	private static final int UPDAE = 200;
	private GridView ly_group;  // 显示时间的GridView
	private LinearLayout im_back;
	private EditText et_drug_name;
	private EditText et_drug_num;
	private EditText et_drug_frequency;
	private TextView tv_data;
	private Button btn_add_time1;
	private Button btn_add_time2;
	/**
	 * Ordered time strings such as "8:05"; a grid position is the index into this list.
	 */
	private List<String> dataTimes=new ArrayList<String>();  // 时间集合
	private MyAdapter adapter;
	private Button bt_select_data;
	private Button btn_submit;
	private DatePickerDialog datePicker;
	private String startTime;
	private String endTime;
	private Calendar calendar;
	private RelativeLayout rl_data;
	private String dose;
	private String name;
	private String rate;
	private String beginTime1;
	private String endTime1;
	/**
	 * Built on first submit and reused on later submits; reData stays as the reminder that was
	 * received.
	 */
	private Reminding.DataEntity.Data data;
	private SharedPreferences sp;
	private String pid;
	private Reminding.DataEntity.Data reData;
	private Dialog dialog1;
	private Dialog dialog2;
	private Activity ctx;

	@Override
	public void initView() {
		setContentView(R.layout.remind_update);
		sp = UIUtils.getContext().getSharedPreferences(MyConstants.SP_NAME, Context.MODE_PRIVATE);
		calendar=Calendar.getInstance();
		ctx=this;
		// initDatas reads this object straight away, so the extra must be present or the screen
		// fails while starting.
		reData = (Reminding.DataEntity.Data) getIntent().getSerializableExtra("com.cn.cymetra.remind.ser");
		
		im_back = (LinearLayout) findViewById(R.id.im_back);
		et_drug_name = (EditText) findViewById(R.id.et_drug_name);
		et_drug_num = (EditText) findViewById(R.id.et_drug_num);
		et_drug_frequency = (EditText) findViewById(R.id.et_drug_frequency);
	
		tv_data = (TextView) findViewById(R.id.tv_data);
		ly_group = (GridView) findViewById(R.id.ly_group);
		bt_select_data = (Button) findViewById(R.id.bt_select_data);
		btn_add_time1 = (Button) findViewById(R.id.btn_add_time1);
		btn_add_time2 = (Button) findViewById(R.id.btn_add_time2);
		btn_submit= (Button) findViewById(R.id.btn_submit);
		rl_data = (RelativeLayout) findViewById(R.id.rl_data);
		
		bt_select_data.setOnClickListener(this);
		btn_submit .setOnClickListener(this);
		im_back.setOnClickListener(this);
		tv_data.setOnClickListener(this);
		btn_add_time1.setOnClickListener(this);
		btn_add_time2.setOnClickListener(this);

		initDatas();    // 初始化数据
	}

	private void initDatas() {
	et_drug_name.setText(reData.getDrugs());
		et_drug_num.setText(reData.getDose());
		et_drug_frequency.setText(reData.getRate());
		
		startTime = reData.getCreate_time();  // 开始日期
		// Cuts the server time to its first ten characters, the yyyy-MM-dd date part.
		startTime=setDataTime(startTime);   // 开始日期
		endTime = reData.getEnd_time();       // 结束日期
		endTime=setDataTime(endTime);
		tv_data.setText(startTime+"-"+endTime);
		rl_data.setVisibility(View.VISIBLE);
		bt_select_data.setVisibility(View.GONE);

		// The slot string is the times joined by "-", e.g. "8:00-12:30" gives two entries. An
		// empty slot gives no entry.
		String[] times = reData.getSlot().isEmpty() ? new String[0] : reData.getSlot().split("-");
		for (int i = 0; i < times.length; i++) {
			
			dataTimes.add(times[i]);
		
		}

		// With no times, only the first add button shows; with times, the grid and the second add
		// button show instead.
		if(dataTimes.size()==0){
			ly_group.setVisibility(View.GONE);
			btn_add_time1.setVisibility(View.VISIBLE);
			btn_add_time2.setVisibility(View.GONE);
		}else{
			ly_group.setVisibility(View.VISIBLE);
			btn_add_time2.setVisibility(View.VISIBLE);
			btn_add_time1.setVisibility(View.GONE);
		}
		init();
	}
	
	@Override
	public void initData() {

	}


	/**
	 * Must run after dataTimes is filled, since the adapter reads the list directly for its count
	 * and rows.
	 */
	private void init() {  // 区分时间段的展示
		adapter=new MyAdapter();
	
		ly_group.setAdapter(adapter);
		
	}

	/**
	 * Serves dataTimes to the grid; notifyDataSetChanged must be called after the list changes or
	 * the grid shows stale rows.
	 */
	private class MyAdapter extends BaseAdapter {  //自定义适配器

		@Override
		public int getCount() {
			return dataTimes.size();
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
			// Inflates a fresh row on every call and ignores convertView, so each row gets its own
			// click listener bound to its position.
			View view = View.inflate(UIUtils.getContext(), R.layout.remind_time_item, null);
			TextView tv_time = (TextView) view.findViewById(R.id.tv_time);
			
			
			tv_time.setText(dataTimes.get(position));
			
			tv_time.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					showDelTimeDialog(position);
				}
			});
		
			return view;
			
		}
		
	}
	
	/**
	 * Confirming removes the time at the given index and refreshes the grid through the handler;
	 * it only hides the grid when the last time is removed.
	 */
	public void showDelTimeDialog(final int posotion){
		AlertDialog.Builder builder=new AlertDialog.Builder(this);
		
		builder.setMessage("确认要删除吗？");
		builder.setTitle("提示");
		
		// The positive button is labelled cancel and the negative one confirm, so the delete logic
		// lives in the negative listener.
		builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		
		builder.setNegativeButton("确认", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dataTimes.remove(posotion);
				
				if (dataTimes.size() == 0) {
					ly_group.setVisibility(View.GONE);
					btn_add_time1.setVisibility(View.VISIBLE);
					btn_add_time2.setVisibility(View.GONE);
				}
				
				handler.sendEmptyMessage(UPDAE);
				
				dialog.dismiss();
			}
		});
		
		AlertDialog dialog = builder.create();
		dialog.show();
	}
	
	/**
	 * Keeps the first ten characters, turning "yyyy-MM-dd HH:mm:ss" into "yyyy-MM-dd"; a shorter
	 * string throws StringIndexOutOfBoundsException.
	 */
	private String setDataTime(String dataTime) {
	
		String time = dataTime.substring(0, 10);
		
		return time;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.im_back:
			finish();   // 返回按钮简单实现销毁当前activity
			break;
		case R.id.tv_data:
			showDel(); // 显示清空时间dialog
			break;
		// Both pickers start at the date captured when the screen was created, not the current
		// moment.
		case R.id.bt_select_data:
			int year = calendar.get(Calendar.YEAR);
			int month = calendar.get(Calendar.MONTH);
			int day = calendar.get(Calendar.DAY_OF_MONTH);
			
			datePicker=new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {

				@Override
				public void onDateSet(DatePicker view, int year,
						int monthOfYear, int dayOfMonth) {
					
					// Pads month and day to two digits in every branch, so the end date is always
					// ten characters for a four-digit year, which setData2 depends on.
					if (dayOfMonth < 10) {
						endTime = year + "-" + (monthOfYear + 1 < 10 ? "0" : "") + (monthOfYear + 1) + "-"+ "0" + dayOfMonth;
						endTime1=(monthOfYear + 1+year)+"0"+dayOfMonth;
					} else if (monthOfYear + 1 < 10) {
						endTime = year + "-"+ "0" + (monthOfYear + 1) + "-" + dayOfMonth;
						endTime1 = year + "0"+ (monthOfYear + 1) + dayOfMonth;
					} else {
						endTime = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
						endTime1 = year + "" + (monthOfYear + 1) + dayOfMonth;
					}
					rl_data.setVisibility(View.VISIBLE);
					tv_data.setText(startTime+"-"+endTime);
					
					bt_select_data.setVisibility(View.GONE);
					
				}
			}, year, month, day);
			
			datePicker.setTitle("结束日期");
			
			// Built as the start-date picker and shown first; its callback stores startTime and
			// only then shows the end-date picker.
			DatePickerDialog datePicker2=new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {

				@Override
				public void onDateSet(DatePicker view, int year,
						int monthOfYear, int dayOfMonth) {
					
					if (dayOfMonth < 10) {
						startTime = year + "-" + (monthOfYear + 1 < 10 ? "0" : "") + (monthOfYear + 1) + "-"+ "0" + dayOfMonth;
						beginTime1=(monthOfYear+1+year)+"0"+dayOfMonth;
					} else if (monthOfYear + 1 < 10) {
						startTime = year + "-"+ "0" + (monthOfYear + 1) + "-" + dayOfMonth;
						beginTime1 = year + "0"+ (monthOfYear + 1) + dayOfMonth;
						
					} else {
						startTime = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
						beginTime1 = year + "" + (monthOfYear + 1) + dayOfMonth;
					}
					datePicker.show();
				}
			},year, month, day);
			
			datePicker2.setTitle("开始日期");
			datePicker2.show();
			break;
		case R.id.btn_add_time1:
			showDiolag();
			break;
		case R.id.btn_add_time2:
			showDiolag();;
			break;
		
		case R.id.btn_submit:
			// An empty range text exists only after the clear dialog ran, and getDatas cannot
			// split it, so submission stops here.
			if (tv_data.getText().length() == 0) {
				UIUtils.showToastSafe("请选择起止日期");
				break;
			}
			getDatas();  // 获取EditTextTextView数据并设置到data中
			addAndUpadteDatas();
			break;
			
		}
	}


	/**
	 * Adds one time per confirmed pick; the picker starts at the hour and minute captured at
	 * screen creation.
	 */
	private void showDiolag() {
		int mHour = calendar.get(Calendar.HOUR_OF_DAY);
        int mMinute = calendar.get(Calendar.MINUTE);
    
        MyTimePickerDialog time =new MyTimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {

			@Override
			public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
					
					// Only minutes are zero-padded, so 8 hours 5 minutes becomes "8:05" and 14
					// hours 30 minutes becomes "14:30".
					if(minute<10){
						String min = "0"+minute;
						dataTimes.add(hourOfDay + ":" + min);  // 此时获取到的是具体的时间，进行保留
					}else{
						dataTimes.add(hourOfDay + ":" + minute);
					}
					
					btn_add_time1.setVisibility(View.GONE);
					ly_group.setVisibility(View.VISIBLE);
					btn_add_time2.setVisibility(View.VISIBLE);
					
					handler.sendEmptyMessage(UPDAE);  //发送消息进行UI的更新
			}
		},mHour, mMinute, true);
        time.show();
	}
	
	/**
	 * Reads the form into data; the range text "yyyy-MM-dd-yyyy-MM-dd" is split by position, since
	 * the dates themselves contain "-".
	 */
	private void getDatas() {
		name = et_drug_name.getText().toString();
		dose = et_drug_num.getText().toString();
		rate = et_drug_frequency.getText().toString();
		

		String dataTime = tv_data.getText().toString();      // 获取当前TextView上面的时间
		
		// onClick submits only when a range is shown, so the text is never empty here.
		startTime = setData1(dataTime);
		
		endTime = setData2(dataTime);
		
		if (data == null) {
			data = new Reminding.DataEntity.Data();
		}
		// Uses "" when no user id is stored.
		String pid = sp.getString(MyConstants.KEY_USER_ID, "");
		data.setUid(pid);
		data.setDrugs(name);
		data.setDose(dose);
		data.setRate(rate);
		data.setCreate_time(startTime);   // 在设置时间的时候 ，对时间进行了处理，只留下了yyyy-MM-dd格式的字符串
		data.setEnd_time(endTime);
		
		data.setSlot(getTimes());
		data.setId(reData.getId());      // 此处的id 对于更新处理很关键，必须从数据源中获取
	}

	/**
	 * Parses a yyyy-MM-dd date and keeps the first ten digits of its epoch milliseconds, which for
	 * 13-digit values is the time in seconds; it returns null on a parse failure.
	 */
	public String dataOne(String time) {
		
		System.out.println(time);
		
		SimpleDateFormat sdr = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
		String times = null;
		
		try {
			Date date = sdr.parse(time);
			long l = date.getTime();
			
			times = String.valueOf(l).substring(0, 10);
			
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return times;
	}
	
	/**
	 * Joins the times with "-", the reverse of the split in initDatas: ["8:05", "14:30"] gives
	 * "8:05-14:30", and an empty list gives "".
	 */
	private String getTimes() {
		String timess = "";
		for (int i = 0; i < dataTimes.size(); i++) {
			if (i < dataTimes.size() - 1) {
				timess += dataTimes.get(i) + "-";
			}else{
				timess += dataTimes.get(i);
			}
		}
		return timess;
	}
	
	/**
	 * Takes characters 0 to 9, the start date of a range such as "yyyy-MM-dd-yyyy-MM-dd".
	 */
	private String setData1(String time) {
		
		String data1 = time.substring(0, 10);  // 获取到的数据是yyyy-MM-dd
		
		return data1;
	}
	
	/**
	 * Skips the ten start-date characters and the separating "-" at index 10, leaving the end
	 * date.
	 */
	private String setData2(String time) {
		
		String data2 = time.substring(11);
		
		return data2;
	}
	
	
	/**
	 * Requires getDatas to have run first so data is filled; the response comes back on handler as
	 * UPDATESUCCESS.
	 */
	private void addAndUpadteDatas() {
	
		RemindingProtocol remindingProtocol = new RemindingProtocol();
		remindingProtocol.setData(data);  // 传递data用于上传
		remindingProtocol.setType(RemindingProtocol.UPDATE);
		remindingProtocol.load(0, handler);  // 更新数据
	}

	/**
	 * Handles both local grid refreshes and the server response on the main thread, so views can
	 * be touched here.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UPDAE:
				adapter.notifyDataSetChanged();
				break;
			// Only a code of 10000 sets the alarm and shows success. Any other code, no body, or a
			// body without a numeric code shows the failure dialog.
			case RemindingProtocol.UPDATESUCCESS:
				
				String result = (String) msg.obj;
				
				try {
					if (result != null) {
						JSONObject jsonObject = new JSONObject(result);
						String code = jsonObject.getString("code");
						if (Integer.parseInt(code) == 10000) {
							starAlarm();
							showSuccessDialog();
						} else {
							showFailureDialog();
						}
					} else {
						showFailureDialog();
					}
				} catch (NumberFormatException e) {
					e.printStackTrace();
					showFailureDialog();
				} catch (JSONException e) {
					e.printStackTrace();
					showFailureDialog();
				}
				
				break;
			}
		}
	};

	//显示成功时的dialog
	private void showSuccessDialog() {

		// Reuses the popup layout and shows only the update-success text.
		dialog1 = new Dialog(ctx,R.style.CustomDialog);
		dialog1.setCanceledOnTouchOutside(false); //不可点击周边取消
		dialog1.requestWindowFeature(Window.FEATURE_NO_TITLE); //不显示标题

		dialog1.setContentView(R.layout.remind_popup);

		TextView tv_dele_success = (TextView) dialog1.findViewById(R.id.tv_dele_success);
		TextView tv_update_success = (TextView) dialog1.findViewById(R.id.tv_update_success);
		
		tv_dele_success.setVisibility(View.GONE);
		tv_update_success.setVisibility(View.VISIBLE);

		LinearLayout ly = (LinearLayout) dialog1.findViewById(R.id.im_close);
		ly.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v) {
				dialog1.dismiss();
				// Finishing after a success returns to the previous screen, since the edit is
				// done.
				finish();
			}
		});
		
		dialog1.show();

	}

	//显示错误时的dialog
	private void showFailureDialog() {
		// Reuses the same popup layout, swapping the smile image for the cry image and showing the
		// failure text.
		dialog2 = new Dialog(ctx,R.style.CustomDialog);
		dialog2.setCanceledOnTouchOutside(false); //不可点击周边取消
		dialog2.requestWindowFeature(Window.FEATURE_NO_TITLE); //不显示标题

		dialog2.setContentView(R.layout.remind_popup);

		TextView tv_dele_success = (TextView) dialog2.findViewById(R.id.tv_dele_success);  //设置提示背景和标识
		TextView tv_update_failure = (TextView) dialog2.findViewById(R.id.tv_update_failure);

		ImageView im_smile = (ImageView) dialog2.findViewById(R.id.im_smile);
		ImageView im_cry = (ImageView) dialog2.findViewById(R.id.im_cry);

		tv_dele_success.setVisibility(View.GONE);

		im_smile.setVisibility(View.GONE);
		im_cry.setVisibility(View.VISIBLE);

		tv_update_failure.setVisibility(View.VISIBLE);  //设置提示文字

		LinearLayout ly = (LinearLayout) dialog2.findViewById(R.id.im_close);
		ly.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Only dismisses, leaving the form filled so the user can submit again.
				dialog2.dismiss();
			}
		});

		dialog2.show();
	}
	
	/**
	 * Confirming clears the date range and brings back the select button; submit then refuses
	 * until a new range is picked.
	 */
	private void showDel() {
		AlertDialog.Builder builder=new AlertDialog.Builder(this);
		
		builder.setMessage("确认要删除吗？");
		builder.setTitle("提示");
		
		builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		
		builder.setNegativeButton("确认", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				
				tv_data.setText("");
				rl_data.setVisibility(View.GONE);
				bt_select_data.setVisibility(View.VISIBLE);
		
			}
		});
		
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	// 取消更新前reData的闹钟，再根据更新后的data设置闹钟
	private void starAlarm() {
		new AalarmManager(this, reData).canle();
		AalarmManager aalarmManager = new AalarmManager(this, data);
		aalarmManager.startAlarm();
	}
	
	
}
