/*
 * Builds and submits the form for one medication reminder: drug name, dose, frequency, a start and
 * end date, and a list of daily times. The form starts empty or prefilled from the entry
 * RemindActivity hands over. The chosen dates travel as one text, "yyyy-MM-dd-yyyy-MM-dd", in
 * tv_data. The times live in dataTimes, which the grid adapter displays; each addition or removal
 * ends with an UPDAE message that makes the handler redraw the grid. On submit, getDatas copies
 * the widgets into the shared data object and RemindingProtocol sends it. The handler then reads
 * the returned id, starts an alarm for that entry and shows a result popup.
 */
package com.cn.cymetra.nursdapp.fragment;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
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
import com.cn.cymetra.nursdapp.activity.RemindActivity;
import com.cn.cymetra.nursdapp.bean.Reminding;
import com.cn.cymetra.nursdapp.protocl.RemindingProtocol;
import com.cn.cymetra.nursdapp.utils.AalarmManager;
import com.cn.cymetra.nursdapp.utils.MyConstants;
import com.cn.cymetra.nursdapp.utils.UIUtils;
import com.cn.cymetra.nursdapp.view.MyTimePickerDialog;

import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class RemindNewFragment extends Fragment implements View.OnClickListener {
	/**
	 * Message code that the handler treats as "the time list changed"; it tells the grid adapter
	 * to redraw.
	 */
	private static final int UPDAE = 200;
	private EditText et_drug_name;
	private EditText et_drug_num;
	private EditText et_drug_frequency;
	private Button bt_select_data;
	private TextView tv_data;
	private GridView ly_group;
	/**
	 * Captured once when the view is built and never updated afterwards, so it only supplies the
	 * initial values shown in the date and time pickers.
	 */
	private Calendar calendar;
	private DatePickerDialog datePicker;
	/**
	 * Daily reminder times as "H:mm" strings, e.g. "8:05". The adapter, getTimes, initData and the
	 * delete dialog all read or change this one list.
	 */
	private List<String> dataTimes = new ArrayList<String>();
	private MyAdapter adapter;
	private Button btn_add_time1;
	private Button btn_add_time2;
	private Dialog dialog1;
	private Dialog dialog2;
	/**
	 * The entry being edited as supplied by RemindActivity, or null for a new reminder until
	 * getDatas creates one. Submitting writes every field into this same object.
	 */
	private Reminding.DataEntity.Data data;
	private Reminding.DataEntity.Data reData;
	private Button btn_submit;
	/**
	 * Start and end dates as "yyyy-MM-dd". The date pickers and initData fill them, and getDatas
	 * derives them again from tv_data before sending.
	 */
	private String startTime;
	private String endTime;
	/**
	 * The same dates without separators ("yyyyMMdd"), set only by the date pickers.
	 */
	private String startTime1;
	private String endTime1;
	private RelativeLayout rl_data;
	private String name;
	private String dose;
	private String rate;
	private SharedPreferences sp;
	private String pid;
	private Button btn_cancle;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The widgets must be found before initData runs, because initData writes the existing
		// entry straight into them.
		View view = View.inflate(getActivity(), R.layout.remind_new, null);
		sp = UIUtils.getContext().getSharedPreferences(
				MyConstants.SP_NAME, Context.MODE_PRIVATE);

		data = ((RemindActivity) getActivity()).getData();
		calendar = Calendar.getInstance();
		et_drug_name = (EditText) view.findViewById(R.id.et_drug_name);
		et_drug_num = (EditText) view.findViewById(R.id.et_drug_num);
		et_drug_frequency = (EditText) view
				.findViewById(R.id.et_drug_frequency);
		tv_data = (TextView) view.findViewById(R.id.tv_data);
		ly_group = (GridView) view.findViewById(R.id.ly_group);
		bt_select_data = (Button) view.findViewById(R.id.bt_select_data);
		btn_add_time1 = (Button) view.findViewById(R.id.btn_add_time1);
		btn_add_time2 = (Button) view.findViewById(R.id.btn_add_time2);
		btn_submit = (Button) view.findViewById(R.id.btn_submit);
		rl_data = (RelativeLayout) view.findViewById(R.id.rl_data);
		bt_select_data.setOnClickListener(this);
		btn_submit.setOnClickListener(this);
		tv_data.setOnClickListener(this);
		btn_add_time1.setOnClickListener(this);
		btn_add_time2.setOnClickListener(this);
		
		// Returning false leaves the long press unconsumed, so releasing it still delivers the
		// normal click that opens the delete prompt.
		tv_data.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				return false;
			}
		});

		// Only an entry handed over by the activity is prefilled; otherwise the widgets keep their
		// layout state.
		if (data != null) {
			initData();
		}

		init();

		return view;
	}

	/**
	 * Attaches a new adapter over dataTimes. Running it after initData means the grid shows the
	 * times that method loaded.
	 */
	private void init() {
		adapter = new MyAdapter();
		ly_group.setAdapter(adapter);
	}

	/**
	 * 初始化界面数据
	 */
	private void initData() {
		et_drug_name.setText(data.getDrugs());
		et_drug_num.setText(data.getDose());
		et_drug_frequency.setText(data.getRate());

		// Both stored timestamps are cut to their first ten characters, the date part, so each
		// must be at least that long.
		startTime = data.getCreate_time();
		startTime = setDataTime(startTime);
		endTime = data.getEnd_time();
		endTime = setDataTime(endTime);

		// The result is exactly 21 characters: the start date, a dash, then the end date. getDatas
		// depends on this when it splits the text by position.
		tv_data.setText(startTime + "-" + endTime);
		rl_data.setVisibility(View.VISIBLE);
		bt_select_data.setVisibility(View.GONE);

		// Slots are stored as one string joined by "-" (see getTimes); getSlot must not be null.
		// The times themselves never contain "-", so splitting restores the list; "" is no time.
		String[] times = data.getSlot().isEmpty() ? new String[0] : data.getSlot().split("-");

		for (int i = 0; i < times.length; i++) {
			dataTimes.add(times[i]);

		}

		// An empty time list shows only the first add button; otherwise the grid and the second
		// add button appear.
		if (dataTimes.size() == 0) {
			ly_group.setVisibility(View.GONE);
			btn_add_time1.setVisibility(View.VISIBLE);
			btn_add_time2.setVisibility(View.GONE);
		} else {
			ly_group.setVisibility(View.VISIBLE);
			btn_add_time2.setVisibility(View.VISIBLE);
			btn_add_time1.setVisibility(View.GONE);
		}

		init();
	}

	/**
	 * 截取日期部分（yyyy-MM-dd）
	 */
	private String setDataTime(String dataTime) {
		// Keeps characters 0 to 9, the "yyyy-MM-dd" prefix of a longer timestamp. A shorter string
		// throws StringIndexOutOfBoundsException.
		String time = dataTime.substring(0, 10);
		return time;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_data:
			showDel();
			break;
		// Choosing dates takes two steps. The start picker opens first, and only its listener
		// opens the end picker; tv_data is written only once an end date is set.
		case R.id.bt_select_data:
			int year = calendar.get(Calendar.YEAR);
			int month = calendar.get(Calendar.MONTH);
			int day = calendar.get(Calendar.DAY_OF_MONTH);
			datePicker = new DatePickerDialog(getActivity(),
					new DatePickerDialog.OnDateSetListener() {
						public void onDateSet(DatePicker view, int year,
								int monthOfYear, int dayOfMonth) {
							// monthOfYear is zero-based, hence the +1. All three branches give a
							// two-digit month and day. The first pads the day, and the month when
							// it is below 10. The second pads only the month, because the day
							// already has two digits. The third needs no padding. Example:
							// monthOfYear 2 and dayOfMonth 5 take the first branch and give month
							// "03" and day "05".
							if (dayOfMonth < 10) {
								endTime = (year + "-" + (monthOfYear + 1 < 10 ? "0" : "")
										+ (monthOfYear + 1) + "-" + "0" + dayOfMonth);
								endTime1 = (year + (monthOfYear + 1 < 10 ? "0" : "")
										+ (monthOfYear + 1) + ("0" + dayOfMonth));

							} else if (monthOfYear + 1 < 10) {
								endTime = (year + "-" + "0"
										+ (monthOfYear + 1) + "-" + dayOfMonth);
								endTime1 = (year + "0" + (monthOfYear + 1) + dayOfMonth);

							} else {
								endTime = (year + "-" + (monthOfYear + 1)
										+ "-" + dayOfMonth);
								endTime1 = (year + "" + (monthOfYear + 1)
										+ dayOfMonth);

							}
							// startTime was already set by the start picker, whose listener opened
							// this dialog.
							rl_data.setVisibility(View.VISIBLE);
							tv_data.setText(startTime + "-" + endTime);
							bt_select_data.setVisibility(View.GONE);
						}
					}, year, month, day);
			datePicker.setTitle("结束日期");

			DatePickerDialog datePicker1 = new DatePickerDialog(getActivity(),
					new DatePickerDialog.OnDateSetListener() {
						public void onDateSet(DatePicker view, int year,
								int monthOfYear, int dayOfMonth) {
							// Same padding rules as the end listener, but writing the start
							// fields.
							if (dayOfMonth < 10) {
								startTime = (year + "-" + (monthOfYear + 1 < 10 ? "0" : "")
										+ (monthOfYear + 1) + "-" + "0" + dayOfMonth);
								startTime1 = (year + (monthOfYear + 1 < 10 ? "0" : "")
										+ (monthOfYear + 1) + ("0" + dayOfMonth));
								System.out.println(startTime1 + "++++++beginTime1");
							} else if (monthOfYear + 1 < 10) {
								startTime = (year + "-" + "0"
										+ (monthOfYear + 1) + "-" + dayOfMonth);
								startTime1 = (year + "0" + (monthOfYear + 1) + dayOfMonth);
								System.out.println(startTime1 + "++++++beginTime1");
							} else {
								startTime = (year + "-" + (monthOfYear + 1)
										+ "-" + dayOfMonth);
								startTime1 = (year + "" + (monthOfYear + 1) + dayOfMonth);
								System.out.println(startTime1 + "++++++beginTime1");
							}
							// Opening the end picker only from here forces the start date to be
							// chosen first.
							datePicker.show();
						}
					}, year, month, day);
			datePicker1.setTitle("开始日期");
			datePicker1.show();
			break;
		case R.id.btn_add_time1:
			showDiolag();
			break;
		case R.id.btn_add_time2:
			showDiolag();
			break;
		case R.id.btn_submit:
			// An empty date text means there is no complete range, either never chosen or cleared
			// through showDel, so nothing is sent.
			if (tv_data.getText().length() == 0) {
				UIUtils.showToastSafe("请选择起止日期");
				break;
			}
			// getDatas must run first, because it fills the data object that addAndUpadteDatas
			// sends.
			getDatas();
			addAndUpadteDatas();
			break;

		default:
			break;
		}
	}

	private void showDiolag() {
		// 时间选择器
		int mHour = calendar.get(Calendar.HOUR_OF_DAY);
		int mMinute = calendar.get(Calendar.MINUTE);
		// The picker opens at the hour and minute captured in calendar when the fragment view was
		// built.
		MyTimePickerDialog time = new MyTimePickerDialog(getActivity(),
				new TimePickerDialog.OnTimeSetListener() {
					@Override
					public void onTimeSet(TimePicker view, int hourOfDay,
							int minute) {
						// Only minutes are padded, so hour 8 with minute 5 becomes "8:05", while
						// 14 with 30 becomes "14:30".
						if (minute < 10) {
							String min = "0" + minute;
							dataTimes.add(hourOfDay + ":" + min);
						} else {
							dataTimes.add(hourOfDay + ":" + minute);
						}
						btn_add_time1.setVisibility(View.GONE);
						ly_group.setVisibility(View.VISIBLE);
						btn_add_time2.setVisibility(View.VISIBLE);
						// The list has already changed here; the UPDAE message lets the handler
						// tell the adapter to redraw.
						handler.sendEmptyMessage(UPDAE);
					}
				}, mHour, mMinute, true);
		time.show();
	}

	/**
	 * 获取页面数据
	 */
	private void getDatas() {
		// 获取控件中的数据
		name = et_drug_name.getText().toString();
		dose = et_drug_num.getText().toString();
		rate = et_drug_frequency.getText().toString();
		String dataTime = tv_data.getText().toString();
		// tv_data holds "yyyy-MM-dd-yyyy-MM-dd". Characters 0 to 9 are the start date, index 10 is
		// the joining dash, and everything from index 11 on is the end date.
		startTime = setData1(dataTime);
		System.out.println("startTime++++" + startTime);

		endTime = setData2(dataTime);
		// 新建一个对象

		if (data == null) {
			// A new reminder gets its object only here, so the handler and the alarm later work on
			// this same instance.
			data = new Reminding.DataEntity.Data();
		}

		// The owner id is the stored user id, and is empty when none is stored.
		final String pid = sp.getString(MyConstants.KEY_USER_ID, "");
		data.setUid(pid);
		data.setDrugs(name);
		data.setDose(dose);
		data.setRate(rate);
		data.setCreate_time(startTime);
		data.setEnd_time(endTime);
		// Stores the times as one string joined by "-"; initData splits it again when editing.
		data.setSlot(getTimes());

	}

	/**
	 * Parses a "yyyy-MM-dd" date as midnight in the default time zone and keeps the first ten
	 * digits of its millisecond value. For a current-era 13-digit value, those ten digits are the
	 * time in seconds. A parse failure returns null.
	 */
	public String dataOne(String time) {
		System.out.println(time);
		SimpleDateFormat sdr = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
		String times = null;
		try {
			Date date = sdr.parse(time);
			long l = date.getTime();
			times = String.valueOf(l);
			times = times.substring(0, 10);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return times;
	}

	/**
	 * Puts "-" between items but not at the ends, so ["8:05","14:30"] gives "8:05-14:30" and an
	 * empty list gives "".
	 */
	private String getTimes() {
		String timess = "";

		for (int i = 0; i < dataTimes.size(); i++) {
			if (i < dataTimes.size() - 1) {
				timess = timess + dataTimes.get(i) + "-";
			} else {
				timess = timess + dataTimes.get(i);
			}
		}
		return timess;
	}

	private String setData1(String time) {

		return time.substring(0, 10);
	}

	private String setData2(String time) {

		return time.substring(11);
	}

	/**
	 * 存储和修改页面数据
	 */
	private void addAndUpadteDatas() {
		// The type is ADD for both new and edited entries. The outcome arrives later on handler,
		// whose ADDSUCCESS branch reads the reply from msg.obj.
		RemindingProtocol remindingProtocol = new RemindingProtocol();
		remindingProtocol.setData(data);
		remindingProtocol.setType(RemindingProtocol.ADD);
		remindingProtocol.load(0, handler);
	}

	/**
	 * Created without a Looper, so it is bound to the thread that builds the fragment; both grid
	 * refreshes and protocol replies are handled on that thread.
	 */
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UPDAE:
				adapter.notifyDataSetChanged();
				break;
			case RemindingProtocol.ADDSUCCESS:
				// 添加/修改提醒的返回结果
				String result = (String) msg.obj;
				// A null reply only shows a network-error toast; no alarm is started and no popup
				// is shown.
				if (result != null) {
				
					String remindID = null;
					try {
						JSONObject json = new JSONObject(result);
						// getString throws JSONException both for text that is not JSON and for a
						// missing "data" key, so both cases reach the catch.
						remindID = json.getString("data");
					
					} catch (JSONException e) {
						e.printStackTrace();
						showFailureDialog();
						return;
					}
					// reData is the same object as data, so setting the id also changes data. A
					// reply without an id shows the failure dialog and starts no alarm.
					reData = data;
					reData.setId(remindID);
					// The alarm starts only after the id has been set, because AalarmManager is
					// given reData.
					starManager();
					showSuccessDialog();
				} else {
					UIUtils.showToastSafe("网络加载异常！");
				}

			default:

			}
		};
	};

	private void showSuccessDialog() {
		// requestWindowFeature must come before setContentView, since Android rejects feature
		// requests once the content is set.
		dialog1 = new Dialog(getActivity(), R.style.CustomDialog);
		dialog1.setCanceledOnTouchOutside(false);
		dialog1.requestWindowFeature(Window.FEATURE_NO_TITLE);
		/** 设置布局 */
		dialog1.setContentView(R.layout.remind_popup);

		ImageView im_remind = (ImageView) dialog1.findViewById(R.id.im_remind);

		// The popup image is decoded at full size from the raw resource, and the stream is closed
		// right after decoding.
		InputStream is = getResources().openRawResource(
				R.drawable.popup_bottom_9path);
		// 解码图片
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = false;
		Bitmap btp = BitmapFactory.decodeStream(is, null, options);
		try {
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		im_remind.setImageBitmap(btp);

		TextView tv_dele_success = (TextView) dialog1
				.findViewById(R.id.tv_dele_success);
		TextView tv_add_success = (TextView) dialog1
				.findViewById(R.id.tv_add_success);
		// The shared remind_popup layout holds both texts; here only the add-success one is shown.
		tv_dele_success.setVisibility(View.GONE);
		tv_add_success.setVisibility(View.VISIBLE);
		LinearLayout ly = (LinearLayout) dialog1.findViewById(R.id.im_close);
		ly.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog1.dismiss();
				// Closing the popup switches the activity's static tab group to the reminder tab,
				// then calls the activity's onCheckedChanged directly with that group and id.
				RemindActivity.rg_extend_function
						.check(R.id.btn_reminding);

				((RemindActivity) getActivity())
						.onCheckedChanged(
								RemindActivity.rg_extend_function,
								R.id.btn_reminding);

			}
		});
		dialog1.show();
	}

	private void showFailureDialog() {
		// Uses the same popup as showSuccessDialog but shows the failure text and crying image
		// instead; closing only dismisses it.
		dialog2 = new Dialog(getActivity(), R.style.CustomDialog);
		dialog2.setCanceledOnTouchOutside(false);
		dialog2.requestWindowFeature(Window.FEATURE_NO_TITLE);
		/** 设置布局 */
		dialog2.setContentView(R.layout.remind_popup);
		ImageView im_remind = (ImageView) dialog2.findViewById(R.id.im_remind);
		InputStream is = getResources().openRawResource(
				R.drawable.popup_bottom_9path);
		// 解码图片
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = false;
		Bitmap btp = BitmapFactory.decodeStream(is, null, options);
		try {
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		im_remind.setImageBitmap(btp);

		TextView tv_dele_success = (TextView) dialog2
				.findViewById(R.id.tv_dele_success);
		TextView tv_add_failure = (TextView) dialog2
				.findViewById(R.id.tv_add_failure);
		ImageView im_smile = (ImageView) dialog2.findViewById(R.id.im_smile);
		ImageView im_cry = (ImageView) dialog2.findViewById(R.id.im_cry);
		tv_dele_success.setVisibility(View.GONE);
		im_smile.setVisibility(View.GONE);
		im_cry.setVisibility(View.VISIBLE);
		tv_add_failure.setVisibility(View.VISIBLE);

		LinearLayout ly = (LinearLayout) dialog2.findViewById(R.id.im_close);
		ly.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog2.dismiss();

			}
		});
		dialog2.show();
	}

	/**
	 * Grid adapter over dataTimes. Each cell shows one time, and tapping it asks whether to delete
	 * that time.
	 */
	private class MyAdapter extends BaseAdapter {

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
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// A new row is inflated on every call, and its click listener captures this row's
			// position.
			View view = View.inflate(getActivity(),
					R.layout.remind_time_item, null);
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

		public void showDelTimeDialog(final int posotion) {
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setMessage("确认要删除吗？");
			builder.setTitle("提示");
			// The positive button is labelled as cancel and only dismisses; the negative button is
			// the confirming one that removes the time.
			builder.setPositiveButton("取消",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});

			builder.setNegativeButton("确认",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dataTimes.remove(posotion);
							// Removing the last time brings back the first add button in place of
							// the grid.
							if (dataTimes.size() == 0) {
								ly_group.setVisibility(View.GONE);
								btn_add_time1.setVisibility(View.VISIBLE);
								btn_add_time2.setVisibility(View.GONE);
							}
							handler.sendEmptyMessage(UPDAE);
							dialog.dismiss();

						}
					});
			builder.create().show();

		}
	}

	/**
	 * 显示删除提醒
	 */
	private void showDel() {
		// Confirming clears the date text, so the submit check rejects until a new range is
		// chosen, and shows the date button again.
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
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
		builder.create().show();
	}

	/**
	 * 添加提醒，开启闹钟
	 * 
	 */
	private void starManager() {
		// reData carries the id from the reply, so the alarm is tied to the saved entry.
		AalarmManager aalarmManager = new AalarmManager(getActivity(), reData);
		aalarmManager.startAlarm();
	}

}
