/*
 * Lists the patients linked to the stored user id. initData shows a progress dialog and requests
 * the list on a background thread. The handler's SHOWSUCCESS case stores the Relevance result and
 * installs a fresh adapter. A tapped row opens PatientSet with that row's entry. The delete icon
 * asks for confirmation, sends a DELETE request and removes the row locally at once, and a refused
 * delete triggers a reload that brings it back. onStart reloads the list when the user returns,
 * and btn_default opens Relevance_select.
 */
package com.cn.cymetra.nursdapp.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cn.cymetra.nursdapp.R;
import com.cn.cymetra.nursdapp.bean.Relevance;
import com.cn.cymetra.nursdapp.protocl.RelevanceProtocol;
import com.cn.cymetra.nursdapp.utils.MyConstants;
import com.cn.cymetra.nursdapp.utils.UIUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * 描    述：绑定患者列表
 */
public class PatientList extends BaseActivity implements View.OnClickListener {
	/**
	 * Key under which a row's Relevance.DataEntity is passed to PatientSet.
	 */
	public static final String SER_KEY = "com.cn.cymetra.baen.patient";
	public static final int DEFAULT = 1;
	public static final int UNDEFAULT = 0;
	private Activity ctx;
	private LinearLayout im_back;
	private Button btn_default;
	private ListView lv;
	private SharedPreferences sp;
	private ProgressDialog proDlg;
	private MyAdapter adapter;
	private Relevance mRelevance;

	@Override
	public void initView() {
		setContentView(R.layout.patient_list);
		ctx = this;
		// Mode 0 is MODE_PRIVATE; the same preferences file supplies the user id for every request
		// here.
		sp = getSharedPreferences(MyConstants.SP_NAME, 0);
		btn_default = (Button) findViewById(R.id.btn_default);
		im_back = (LinearLayout) findViewById(R.id.im_back);
		lv = (ListView) findViewById(R.id.lv);
		// This only builds the dialog; it is shown in initData.
		showDiolg();

		im_back.setOnClickListener(this);
		btn_default.setOnClickListener(this);

		// 列表点击事件
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(UIUtils.getContext(),
						PatientSet.class);
				Bundle value = new Bundle();
				// The position indexes mRelevance directly. Rows exist only after the adapter is
				// set, so mRelevance is loaded by the time a click arrives.
				Relevance.DataEntity data = mRelevance.getData().get(position);
				value.putSerializable(SER_KEY, data);
				intent.putExtras(value);
				startActivity(intent);
			}
		});

	}

	private void showDiolg() {
		proDlg = new ProgressDialog(this);
		proDlg.setTitle("提醒");
		proDlg.setMessage("玩命加载中，请稍候。。。");
	}

	/**
	 * Message codes: SHOWSUCCESS carries the patient list as a Relevance object, and DELETESUCCESS
	 * carries the delete reply as a string.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case RelevanceProtocol.SHOWSUCCESS: // 患者列表
				// The dialog closes whether or not the list arrived. A failed reload keeps the
				// list already shown.
				proDlg.dismiss();
				if (msg.obj != null) {
					mRelevance = (Relevance) msg.obj;
					setData();
				} else {
					UIUtils.showToastSafe("网络连接异常，请重新加载！");
				}
				break;
			case RelevanceProtocol.DELETESUCCESS: // 删除结果
				String result = (String) msg.obj;
				if (!TextUtils.isEmpty(result)) {
					String code;
					try {
						JSONObject jsonObject = new JSONObject(result);
						// The code arrives as a string and is parsed. A non-numeric value throws
						// NumberFormatException, which is only logged, so nothing changes on
						// screen.
						code = jsonObject.getString("code");
						if (Integer.parseInt(code) == 10000
								&& adapter != null) {
							// On success the row is already gone from mRelevance, so a redraw is
							// enough.
							adapter.notifyDataSetChanged();
						} else {
							// Refused: the list is loaded again, which brings the row back.
							UIUtils.showToastSafe("删除失败！");
							reflushData();
						}
					} catch (NumberFormatException e) {
						e.printStackTrace();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					UIUtils.showToastSafe("网络连接异常，请重新加载！");
				}
				break;
			}
		}
	};

	/**
	 * A new adapter is built on each load, so the ListView redraws from the latest mRelevance.
	 */
	private void setData() {
		adapter = new MyAdapter();
		lv.setAdapter(adapter);
	}

	@Override
	public void initData() {
		proDlg.show();
		new Thread() {
			@Override
			public void run() {
				RelevanceProtocol protocol = new RelevanceProtocol();
				// An empty string is sent when no user id is stored.
				String uid = sp.getString(MyConstants.KEY_USER_ID, "");
				protocol.setUid(uid);
				protocol.setType(RelevanceProtocol.SHOW);
				protocol.load(0, handler);
			}
		}.start();
	}
	/**
	 * Same request as initData, but load is called on the current thread instead of a new one.
	 */
	private void reflushData() {
		RelevanceProtocol protocol = new RelevanceProtocol();
		String uid = sp.getString(MyConstants.KEY_USER_ID, "");
		protocol.setUid(uid);
		protocol.setType(RelevanceProtocol.SHOW);
		protocol.load(0, handler);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.im_back:
			finish();
			break;
		case R.id.btn_default:
			Intent intent = new Intent(UIUtils.getContext(),
					Relevance_select.class);
			startActivity(intent);
			break;
		}
	}

	private class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Requires mRelevance and its data list to be non-null; the adapter is only created
			// after both are set.
			return mRelevance.getData().size();
		}

		@Override
		public Object getItem(int position) {
			// getItem and getItemId are not used for lookup; rows are read from mRelevance by
			// position.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			View view = View.inflate(UIUtils.getContext(),
					R.layout.patient_item, null);
			ViewHolder vh;
			// The holder is stored as the tag, so a recycled row reuses its looked-up child views.
			if (convertView == null) {
				vh = new ViewHolder();
				vh.tv_name = (TextView) view.findViewById(R.id.tv_name);
				vh.tv_show = (TextView) view.findViewById(R.id.tv_show);
				vh.im_del = (ImageView) view.findViewById(R.id.im_del);
				view.setTag(vh);
			} else {
				view = convertView;
				vh = (ViewHolder) view.getTag();
			}

			// 根据位置得到相应的bean对象
			List<Relevance.DataEntity> datas = mRelevance.getData();
			// "use" must be numeric or this throws. Example: "1" shows the tv_show marker, and any
			// other number hides it, so a recycled row never keeps a stale marker.
			if (Integer.parseInt(datas.get(position).getUse()) == 1) {
				vh.tv_show.setVisibility(View.VISIBLE);
			} else {
				vh.tv_show.setVisibility(View.GONE);
			}
			vh.tv_name.setText(datas.get(position).getFname());
			// The listener is set again on every bind so it captures the row's current position.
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
			// The positive slot holds the 取消 label and only dismisses, while the negative slot
			// holds 确认 and performs the delete.
			builder.setPositiveButton("取消",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			builder.setNegativeButton("确认",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The entry is read before removal, then the request is sent and the
							// row removed without waiting for the reply. Only a refusal in the
							// handler restores it.
							Relevance.DataEntity mData = mRelevance.getData()
									.get(position);
							delPatient(mData);
							mRelevance.getData().remove(mData);
							adapter.notifyDataSetChanged();
							dialog.dismiss();
						}
					});
			builder.create().show();
		}
	}

	private class ViewHolder {
		public TextView tv_name;
		public TextView tv_show;
		public ImageView im_del;
		public int flag;
	}

	private void delPatient(Relevance.DataEntity mData) {
		RelevanceProtocol protocol = new RelevanceProtocol();
		String uid = sp.getString(MyConstants.KEY_USER_ID, "");
		protocol.setUid(uid);
		// The fid identifies the linked patient to remove.
		protocol.setFid(mData.getFid());
		protocol.setType(RelevanceProtocol.DELETE);
		protocol.load(0, handler);
	}

	/**
	 * 重新来自设置页面时的数据刷新
	 */
	@Override
	protected void onStart() {
		super.onStart();
		// The adapter is null until the first list arrives. This reload therefore runs only once a
		// list has been shown, which skips the initial start already covered by initData.
		if(adapter!=null){
			reflushData();
		}
	}
}
