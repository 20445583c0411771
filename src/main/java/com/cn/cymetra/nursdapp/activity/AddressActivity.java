/*
 * Lists the user's saved addresses and lets the user open one or delete it. initData shows a
 * progress dialog and, on a new thread, asks AddressProtocol for the SHOW list of the user id
 * stored in preferences. Replies reach the handler as DATA (a parsed Address) or DELSUCCESS (raw
 * JSON). The list is kept in the static mData, which the adapter, the item clicks and the delete
 * dialog all read. A delete removes the row locally first and sends DEL afterwards.
 */
package com.cn.cymetra.nursdapp.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cn.cymetra.nursdapp.R;
import com.cn.cymetra.nursdapp.bean.Address;
import com.cn.cymetra.nursdapp.protocl.AddressProtocol;
import com.cn.cymetra.nursdapp.utils.MyConstants;
import com.cn.cymetra.nursdapp.utils.UIUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AddressActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	private LinearLayout im_back;
	private TextView tv_tip;
	private ImageView im_tip;

	private Button btn_default;
	/**
	 * ctx is a static reference to the activity, used as the context for the delete dialog.
	 */
	private static Activity ctx;
	private SharedPreferences sp;
	private static ListView lv;
	private static MyAdapter adapter;

	private static Address mData;
	private static final int POSOTION = 20;
	private static final int UPDATE = 1000;
	public static final String SER_KEY = "com.cn.cymetra.baen.ser";
	public static final int UNDEFAULT = 0;
	public static final int DEFAULT = 1;

	private static ProgressDialog proDlg;
	private static ProgressDialog proDlg2;

	/**
	 * Created during field initialization on the main thread, so handleMessage runs on the main
	 * thread and can touch views.
	 */
	public Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case AddressProtocol.DATA:

				// The progress dialog is dismissed even when loading failed.
				proDlg.dismiss();
				mData = (Address) msg.obj;
				// On a null result the list keeps its previous adapter, if there is one.
				if (mData == null) {
					UIUtils.showToastSafe("网络加载异常，请重新尝试");
				} else {
					adapter = new MyAdapter();
					lv.setAdapter(adapter);
				}
				break;
			// Raw JSON from a delete. Code 10000 counts as success and triggers UPDATE. Any other
			// reply shows a toast and reloads the list, which brings back the row the dialog removed.
			case AddressProtocol.DELSUCCESS:

				try {
					String result = (String) msg.obj;
					if (result != null) {
						JSONObject jo = new JSONObject(result);
						String code = jo.getString("code");
						if (Integer.parseInt(code) == 10000) {
							handler.sendEmptyMessage(UPDATE);
						} else {
							UIUtils.showToastSafe("抱歉，删除失败！");
							initData1();
						}
					} else {
						UIUtils.showToastSafe("链接网络异常！");
						initData1();
					}
				} catch (NumberFormatException e) {
					e.printStackTrace();
					UIUtils.showToastSafe("抱歉，删除失败！");
					initData1();
				} catch (JSONException e) {
					e.printStackTrace();
					UIUtils.showToastSafe("抱歉，删除失败！");
					initData1();
				}
				break;

			// Only refreshes the list, because the deleted row was already removed from mData
			// before the request.
			case UPDATE:
				adapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void initView() {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.address_activity);
		ctx = this;
		sp = getSharedPreferences(MyConstants.SP_NAME, Context.MODE_PRIVATE);
		im_back = (LinearLayout) findViewById(R.id.im_back);
		tv_tip = (TextView) findViewById(R.id.tv_tip);
		im_tip = (ImageView) findViewById(R.id.im_tip);
		btn_default = (Button) findViewById(R.id.btn_default);
		lv = (ListView) findViewById(R.id.lv);
		lv.setOnItemClickListener(this);
		im_back.setOnClickListener(this);
		tv_tip.setOnClickListener(this);
		btn_default.setOnClickListener(this);
		proDlg = new ProgressDialog(this);
		proDlg.setTitle("提醒");
		proDlg.setMessage("玩命加载中，请稍候。。。");
		proDlg2 = new ProgressDialog(this);
		proDlg2.setTitle("提醒");
		proDlg2.setMessage("加载失败，请重新加载！！！");
	}

	@Override
	public void initData() {

		proDlg.show();
		new Thread() {
			public void run() {
				// When no user id is stored, the default "" is sent as the uid.
				sp = getSharedPreferences(MyConstants.SP_NAME, Context.MODE_PRIVATE);
				String pid = sp.getString(MyConstants.KEY_USER_ID, "");
				AddressProtocol addressProtocol = new AddressProtocol();
				addressProtocol.setType(AddressProtocol.SHOW);
				addressProtocol.setUid("" + pid);
				addressProtocol.load(0, handler);
			};
		}.start();

	}

	/**
	 * Same SHOW request as initData, but without the progress dialog and on the calling thread
	 * rather than a new one.
	 */
	public void initData1() {
		String pid = sp.getString(MyConstants.KEY_USER_ID, "");
		AddressProtocol addressProtocol = new AddressProtocol();
		addressProtocol.setType(AddressProtocol.SHOW);
		addressProtocol.setUid("" + pid);
		addressProtocol.load(0, handler);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.im_back:
			finish();
			break;
		case R.id.btn_default:
			Intent intent = new Intent(UIUtils.getContext(), AddressNew.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(UIUtils.getContext(), AddressDetails.class);
		Bundle value = new Bundle();
		// position indexes mData's list directly, which matches the adapter's row order. The entry
		// is passed under SER_KEY, where AddressDetails reads it.
		Address.DataEntity.Data data = mData.getData().getData().get(position);
		value.putSerializable(SER_KEY, data);
		intent.putExtras(value);
		startActivity(intent);
	}
	
	private class MyAdapter extends BaseAdapter {
		private Message message;
		private int delPosition;

		@Override
		public int getCount() {
			// Returns 0 until the first DATA reply has set mData.
			return mData == null ? 0 : mData.getData().getData().size();
		}

		@Override
		public Object getItem(int position) {
			return mData.getData().getData().get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		protected Address.DataEntity.Data data2 = null;

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// A new row is inflated on every call, but it is used only when convertView is null.
			View view = View.inflate(UIUtils.getContext(),
					R.layout.address_item, null);
			ViewHolder vh = null;
			if (convertView == null) {
				vh = new ViewHolder();
				vh.tv_addressname = (TextView) view
						.findViewById(R.id.tv_addressname);
				vh.tv_address = (TextView) view.findViewById(R.id.tv_address);
				vh.tv_show = (TextView) view.findViewById(R.id.tv_show);
				vh.im_del = (ImageView) view.findViewById(R.id.im_del);
				view.setTag(vh);
			} else {
				view = convertView;
				vh = (ViewHolder) view.getTag();
			}
			List<Address.DataEntity.Data> datas = mData.getData().getData();

			// A use value of 1 shows tv_show. A non-numeric value throws NumberFormatException.
			if (Integer.parseInt(datas.get(position).getUse()) == 1)
				vh.tv_show.setVisibility(View.VISIBLE);
			else
				vh.tv_show.setVisibility(View.GONE);
			vh.tv_addressname.setText(datas.get(position).getName());
			vh.tv_address.setText(datas.get(position).getAddr());
			// The listener is set on every bind, so a recycled row deletes its current position
			// rather than an old one.
			vh.im_del.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showDialog(position);
				}
			});
			return view;
		}

		public void showDialog(final int position) {
			AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
			builder.setMessage("确认要删除吗？");
			builder.setTitle("提示");
			// The positive button, labelled "取消", only dismisses. The negative button, labelled
			// "确认", performs the delete.
			builder.setPositiveButton("取消",
					new android.content.DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			builder.setNegativeButton("确认",
					new android.content.DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The entry is read before it is removed, so its id and uid can still
							// be sent in the delete request.
							final Address.DataEntity.Data data = mData
									.getData().getData().get(position);
							// Removing the row here makes it disappear at once. A failed delete
							// reply then reloads the list from the server.
							mData.getData().getData().remove(position);
							notifyDataSetChanged();
							delAddress(data);
							dialog.dismiss();

						}
					});
			builder.create().show();
		}
	}

	/**
	 * The address id and uid are taken from the entry itself, not from preferences.
	 */
	private void delAddress(Address.DataEntity.Data data) {
		AddressProtocol addressProtocol = new AddressProtocol();
		addressProtocol.setAddrid(data.getId()); // 设置一系列参数
		// In this class, SHOW loads the list and DEL deletes.
		addressProtocol.setType(AddressProtocol.DEL);
		addressProtocol.setUid(data.getUid());
		addressProtocol.load(0, handler); // 加载数据
	}

	/**
	 * Holds a row's child views so a recycled row skips the findViewById calls.
	 */
	private class ViewHolder {
		public TextView tv_addressname;
		public TextView tv_address;
		public TextView tv_show;
		public ImageView im_del;
		public int flag;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// adapter is set only after a successful DATA reply. Because it is static, it is also
		// non-null when a new instance starts after an earlier instance has loaded. In either case
		// the list reloads, for example when returning from AddressNew or AddressDetails.
		if (adapter != null) {
			initData1();
		}
	}
}
