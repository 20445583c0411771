package com.cn.cymetra.nursdapp.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cn.cymetra.nursdapp.R;
import com.cn.cymetra.nursdapp.view.XListView;

/**
 * Family-member records page. The selection list and name are fixed sample values.
 */
public class RecordFamily extends Fragment implements OnClickListener{
	private TextView tv_name;
	private LinearLayout im_select_user;
	private XListView lv_record_item;
	private Dialog dialogFamily;
	private MyAdapter adapter;
	private TextView tv_patient_name;
	/**
	 * Has no cases, so every message is ignored.
	 */
	private Handler handler=new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {

			default:
				break;
			}
			
		};
	};
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view=View.inflate(getActivity(), R.layout.record_family_activity,null);
		tv_name=(TextView) view.findViewById(R.id.tv_name);
		im_select_user=(LinearLayout) view.findViewById(R.id.im_select_user);
		lv_record_item=(XListView) view.findViewById(R.id.lv_record_item);
		tv_patient_name=(TextView) view.findViewById(R.id.tv_patient_name);

		im_select_user.setOnClickListener(this);
		initData();
		return view;
	}

	private void initData() {
		
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.im_select_user:
			selectShowDialog();
			break;

		default:
			break;
		}
	}

	public void selectShowDialog(){
		dialogFamily=new Dialog(getActivity(), R.style.CustomDialog);
		dialogFamily.setCanceledOnTouchOutside(false);//点击其他地方不会消失
		dialogFamily.requestWindowFeature(Window.FEATURE_NO_TITLE);

		dialogFamily.setContentView(R.layout.family_select);
		ListView lv_family=(ListView) dialogFamily.findViewById(R.id.lv_family);
		LinearLayout im_close=(LinearLayout) dialogFamily.findViewById(R.id.im_close);
		adapter = new MyAdapter();
		lv_family.setAdapter(adapter);
		im_close.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialogFamily.dismiss();
			}
		});
		// Any row sets the same fixed family name.
		lv_family.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				dialogFamily.dismiss();
				tv_name.setText("家属：王小雨");
			}
		});
		dialogFamily.show();
	}
	
	/**
	 * Always three rows. getItem returns null and every id is 0, so rows can only be told apart by
	 * position.
	 */
	private class MyAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return 3;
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
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row view is inflated on every call, and convertView is not reused.
			View view=View.inflate(getActivity(), R.layout.family_lv_item, null);
			TextView tv_name=(TextView) view.findViewById(R.id.tv_name);
			ImageView im_del=(ImageView) view.findViewById(R.id.im_del);
			tv_name.setText("王小雨");
			im_del.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Passes 1 for every row. showDialog does not use the index.
					showDialog(1);
				}
			});
			return view;
		}

	}

	public void showDialog(int  index){
		AlertDialog.Builder builder=new AlertDialog.Builder(getActivity());
		builder.setMessage("确认要删除关联家属吗？");
		builder.setTitle("提示");
		// The positive button carries the cancel label and the negative button carries the confirm
		// label. Both only dismiss, so nothing is deleted.
		builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.setNegativeButton("确认", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

}
