/*
 * Shows hospital stays for the user's linked family members instead of the user's own. On view
 * creation a RelevanceProtocol SHOW request fills members. The picker dialog lists them through
 * MyAdapter; picking one sets the header and passes the member's fid to the inherited load. Each
 * row's delete icon opens a confirm dialog that removes the member from the local list and sends a
 * DELETE request with the same handler. sp, initList and load come from RecordMeFragment.
 */
package com.cn.cymetra.nursdapp.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.cn.cymetra.nursdapp.bean.Relevance;
import com.cn.cymetra.nursdapp.protocl.RelevanceProtocol;
import com.cn.cymetra.nursdapp.utils.MyConstants;
import com.cn.cymetra.nursdapp.utils.UIUtils;
import com.cn.cymetra.nursdapp.view.XListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Family-member records page: the picker lists the user's linked family, and the list shows the
 * picked member's hospital stays as RecordMeFragment shows the user's own.
 */
public class RecordFamily extends RecordMeFragment implements OnClickListener{
	private TextView tv_name;
	private LinearLayout im_select_user;
	private XListView lv_record_item;
	private Dialog dialogFamily;
	private MyAdapter adapter;
	private TextView tv_patient_name;
	/**
	 * Starts empty, so the picker shows no rows until the SHOW reply replaces the whole list.
	 */
	private List<Relevance.DataEntity> members = new ArrayList<Relevance.DataEntity>();
	private Handler handler=new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Only SHOWSUCCESS is acted on. Messages with any other what are ignored.
			case RelevanceProtocol.SHOWSUCCESS:
				if (msg.obj != null) {
					members = ((Relevance) msg.obj).getData();
				} else {
					UIUtils.showToastSafe("网络连接异常，请重新加载！");
				}
				break;
			default:
				break;
			}
			
		};
	};
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflates with the activity as context.
		View view=View.inflate(getActivity(), R.layout.record_family_activity,null);
		tv_name=(TextView) view.findViewById(R.id.tv_name);
		im_select_user=(LinearLayout) view.findViewById(R.id.im_select_user);
		lv_record_item=(XListView) view.findViewById(R.id.lv_record_item);
		tv_patient_name=(TextView) view.findViewById(R.id.tv_patient_name);

		im_select_user.setOnClickListener(this);
		initList(view);
		initData();
		return view;
	}

	private void initData() {
		RelevanceProtocol protocol = new RelevanceProtocol();
		// Sends an empty user id when none is stored.
		protocol.setUid(sp.getString(MyConstants.KEY_USER_ID, ""));
		protocol.setType(RelevanceProtocol.SHOW);
		protocol.load(0, handler);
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
		// A new adapter is made each time the picker opens. It is kept in a field so the delete
		// confirmation can refresh the open list.
		adapter = new MyAdapter();
		lv_family.setAdapter(adapter);
		im_close.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialogFamily.dismiss();
			}
		});
		lv_family.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				dialogFamily.dismiss();
				// position indexes members directly, so the list must not change between showing
				// the picker and the tap.
				tv_name.setText("家属：" + members.get(position).getFname());
				// Loads records for the picked member's fid through the inherited load.
				load(members.get(position).getFid());
			}
		});
		dialogFamily.show();
	}
	
	/**
	 * One row per linked member. getItem returns null and every id is 0, so rows can only be told
	 * apart by position.
	 */
	private class MyAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return members.size();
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
			// Inflates a new row on every call; convertView is not reused.
			View view=View.inflate(getActivity(), R.layout.family_lv_item, null);
			TextView tv_name=(TextView) view.findViewById(R.id.tv_name);
			ImageView im_del=(ImageView) view.findViewById(R.id.im_del);
			tv_name.setText(members.get(position).getFname());
			im_del.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// position is captured when the row is built, and the delete dialog removes
					// the member at that index.
					showDialog(position);
				}
			});
			return view;
		}

	}

	public void showDialog(final int  index){
		AlertDialog.Builder builder=new AlertDialog.Builder(getActivity());
		builder.setMessage("确认要删除关联家属吗？");
		builder.setTitle("提示");
		// The positive button carries the cancel label and the negative button carries the confirm
		// label, which unlinks the member.
		builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.setNegativeButton("确认", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				RelevanceProtocol protocol = new RelevanceProtocol();
				protocol.setUid(sp.getString(MyConstants.KEY_USER_ID, ""));
				// remove returns the removed entry, and its fid is sent. Example: members [A, B,
				// C] with index 1 sends B's fid and leaves [A, C]. The list shrinks before any
				// server reply.
				protocol.setFid(members.remove(index).getFid());
				protocol.setType(RelevanceProtocol.DELETE);
				protocol.load(0, handler);
				// Refreshes the open picker so it shows the shortened list.
				adapter.notifyDataSetChanged();
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

}
