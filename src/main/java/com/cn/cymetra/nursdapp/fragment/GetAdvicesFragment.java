/*
 * Lets a user pick a hospital and a doctor from two spinners filled from the server, then submit a
 * typed advice request for them. onCreateView loads the hospital list, and its callback fills hStr
 * and posts messages to handler. Handler then enables the hospital spinner and calls getDoctorList
 * for hid, whose callback fills dStr and asks handler to enable the doctor spinner. Spinner
 * selections update hid and did, and the submit button posts did, the text, pid and hid. The
 * network callbacks only change lists and fields and leave all view work to handler's message
 * codes 1, 2, 3, 22 and 33.
 */
package com.cn.cymetra.nursdapp.fragment;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import com.cn.cymetra.nursdapp.R;
import com.cn.cymetra.nursdapp.bean.DoctorNameList;
import com.cn.cymetra.nursdapp.bean.HospitalListBean;
import com.cn.cymetra.nursdapp.net.ServiceUrl;
import com.cn.cymetra.nursdapp.utils.MyConstants;
import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class GetAdvicesFragment extends Fragment {
	private Spinner hospitalSp;
	private Spinner dnameSp;
	private ArrayAdapter<String> hAdapter;
	private ArrayAdapter<String> dAdapter;
	/**
	 * hAdapter shows hStr, and index i of hStr names the same hospital as index i of
	 * hds.getData(); the selection listener relies on this to map a position back to an id.
	 */
	private ArrayList<String> hStr;
	/**
	 * dStr mirrors mDoctor.getData() index for index, in the same way as hStr and hds.
	 */
	private ArrayList<String> dStr;
	private EditText content;
	private Button btn;
	private HttpUtils http = null;
	/**
	 * Doctor id to submit: set to the first doctor whenever a doctor list arrives, then changed by
	 * the doctor spinner.
	 */
	private int did;
	private boolean isChange = true;
	/**
	 * The logged-in user's id, sent as pid with every request.
	 */
	private int pid;
	private HospitalListBean.DataEntity hds;
	private DoctorNameList.DataEntity mDoctor;

	/**
	 * Hospital id to submit and to fetch doctors for: set to the first hospital on load, then
	 * changed by the hospital spinner.
	 */
	private int hid;
	/**
	 * Dialog built most recently by showDialog; the click listeners set up in handler dismiss
	 * whatever this field holds.
	 */
	private Dialog dialog;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.new_advice, null);
		// Exceptions from setup or from starting the request are caught and dropped, and the
		// inflated view is still returned.
		try {
			initController(v);
			getHospitalList();
		} catch (Exception e) {
		}
		return v;
	}

	public void initController(View v) {
		hStr = new ArrayList<String>();
		dStr = new ArrayList<String>();
		http = new HttpUtils();
		hospitalSp = (Spinner) v.findViewById(R.id.sp_hospital_name);
		// Both spinners stay disabled until handler attaches their adapters (message 1 for
		// hospitals, 3 for doctors).
		hospitalSp.setEnabled(false);
		hospitalSp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// position indexes hds.getData() in the order hStr was filled; message 2 then
				// reloads the doctors of the chosen hospital.
				hid = Integer.parseInt(hds.getData().get(position).getId());
				handler.sendEmptyMessage(2);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
		dnameSp = (Spinner) v.findViewById(R.id.sp_doctor_name);
		dnameSp.setEnabled(false);
		dnameSp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// position indexes the current mDoctor list, which is the same order as dStr.
				did = Integer.parseInt(mDoctor.getData().get(position).getId());
				System.out.println("did:" + did);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		content = (EditText) v.findViewById(R.id.content_advice);

		btn = (Button) v.findViewById(R.id.btn_submit_getnewadvice);
		btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Sends whatever the last load or selection left in did and hid; if the user
				// changes nothing, these are the first doctor of the first hospital.
				sendNewAdvice(did, content.getText().toString(), pid, hid);
			}

		});
		hAdapter = new ArrayAdapter<String>(getActivity(),
				R.layout.arraylist_item1, hStr);
		dAdapter = new ArrayAdapter<String>(getActivity(),
				R.layout.arraylist_item1, dStr);
		// An empty or non-numeric stored id makes parseInt throw here; onCreateView's catch drops
		// it, so getHospitalList is then not called.
		pid = Integer.parseInt(getActivity().getSharedPreferences(MyConstants.SP_NAME,
				Context.MODE_PRIVATE).getString(MyConstants.KEY_USER_ID, ""));
	}

	public void getHospitalList() {
		http.send(HttpRequest.HttpMethod.GET, ServiceUrl.hospitalList,
				new RequestCallBack() {

					@Override
					public void onFailure(HttpException error, String msg) {
					}

					@Override
					public void onSuccess(ResponseInfo responseInfo) {
						String json = (String) responseInfo.result;
						Gson g = new Gson();
						// Clearing first keeps a repeated load from appending the same hospitals
						// twice.
						hStr.clear();
						HospitalListBean hospitalListBean = g.fromJson(json,
								HospitalListBean.class);
						hds = hospitalListBean.getData();
						for (int i = 0; i < hds.getData().size(); i++) {
							hStr.add(hds.getData().get(i).getName());
						}
						// Defaults hid to the first hospital; message 1 then attaches the
						// spinner's adapter and message 2 loads that hospital's doctors.
						hid = Integer.parseInt(hds.getData().get(0).getId());
						handler.sendEmptyMessage(1);
						handler.sendEmptyMessage(2);
					}

				});
	}

	public void getDoctorList(int id) {
		http.send(HttpRequest.HttpMethod.GET, ServiceUrl.getDoctorList(id),
				new RequestCallBack() {

					@Override
					public void onFailure(HttpException error, String msg) {

					}

					@Override
					public void onSuccess(ResponseInfo responseInfo) {
						String json = (String) responseInfo.result;
						Gson g = new Gson();
						// Cleared first so switching hospitals replaces the doctor names instead
						// of adding to them.
						dStr.clear();
						mDoctor = g.fromJson(json, DoctorNameList.class)
								.getData();
						for (int i = 0; i < mDoctor.getData().size(); i++) {
							dStr.add(mDoctor.getData().get(i).getName());
						}
						// The first doctor is the default did, and 0 when the hospital has none.
						did = mDoctor.getData().isEmpty() ? 0 : Integer
								.parseInt(mDoctor.getData().get(0).getId());
						// Message 3 attaches dAdapter, which shows the refilled dStr.
						handler.sendEmptyMessage(3);
					}
				});
	}

	/**
	 * Posts the four values as form body fields; the code field of the reply decides which dialog
	 * handler shows.
	 */
	public void sendNewAdvice(int did, String content, int pid, int hid) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("did", String.valueOf(did));
		params.addBodyParameter("content", content);
		params.addBodyParameter("pid", String.valueOf(pid));
		params.addBodyParameter("hid", String.valueOf(hid));
		http.send(HttpRequest.HttpMethod.POST, ServiceUrl.getNewAdvice(),
				params, new RequestCallBack() {

					// A network failure shows no dialog.
					@Override
					public void onFailure(HttpException error, String msg) {

					}

					@Override
					public void onSuccess(ResponseInfo responseInfo) {
						try {
							String json = (String) responseInfo.result;
							JSONObject jb = new JSONObject(json);
							String code = jb.getString("code");
							// Only the code "10000" counts as success and any other code shows the
							// failure dialog; a reply without a code field throws JSONException,
							// which is printed, and no dialog appears.
							if ("10000".equals(code)) {
								handler.sendEmptyMessage(22);//用于展示成功提示框
							} else {
								handler.sendEmptyMessage(33);//用于展示失败提示框
							}
							System.out.println(json);
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				});
	}

	/**
	 * Bound to the Looper of the thread that constructs the fragment. Codes: 1 hospital spinner
	 * ready, 2 load doctors for hid, 3 doctor spinner ready, 22 success dialog, 33 failure dialog.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Any exception while handling a message, such as a view missing from a dialog layout,
			// is swallowed.
			try {
				switch (msg.what) {
				case 22:
					// In both result dialogs, the close icon and the confirm button only dismiss
					// the dialog.
					showDialog(R.layout.blag_success_popup);
					Button sBtn = (Button) dialog.findViewById(R.id.btn_success_affirm);
					ImageView sIv = (ImageView) dialog.findViewById(R.id.im_close);
					sIv.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
					sBtn.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
					break;
				case 33:
					showDialog(R.layout.blag_failure_popup);
					Button fBtn = (Button) dialog.findViewById(R.id.btn_failure_affirm);
					ImageView fIv = (ImageView) dialog.findViewById(R.id.im_close);
					fIv.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
					fBtn.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
					break;
				case 3:
					// The spinner is enabled together with getting its adapter, so the user cannot
					// open it while it is empty.
					dnameSp.setEnabled(true);
					dnameSp.setAdapter(dAdapter);
					break;
				case 2:
					// Starts another asynchronous request; its result comes back as message 3.
					getDoctorList(hid);
					break;
				case 1:
					hospitalSp.setEnabled(true);
					hospitalSp.setAdapter(hAdapter);
					break;
				}
			} catch (Exception e) {
			}

		}

	};
	/**
	 * Builds a new dialog on each call and stores it in dialog, so the callers look up views in
	 * the dialog just shown.
	 */
	public void showDialog(int layoutId) {
		dialog = new Dialog(getActivity(), R.style.CustomDialog);
		// Touching outside does not close it; only the listeners the callers attach do.
		dialog.setCanceledOnTouchOutside(false);
		// Android requires requestWindowFeature before setContentView and rejects feature requests
		// once content has been added.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(layoutId);
		dialog.show();
	}
}
