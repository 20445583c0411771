/*
 * Builds the records tab: a profile header read from SharedPreferences and a container that the
 * RadioGroup switches between RecordMeFragment for rb_me and RecordFamily for rb_family. The
 * container is also handed to MainActivity through setLl. Each tab switch replaces the container
 * with a newly built fragment, so the earlier page's state does not carry over. Missing preference
 * values fall back to fixed defaults in the header.
 */
package com.cn.cymetra.nursdapp.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;

import com.cn.cymetra.nursdapp.MainActivity;
import com.cn.cymetra.nursdapp.R;
import com.cn.cymetra.nursdapp.activity.UserDataActivity;
import com.cn.cymetra.nursdapp.utils.MyConstants;
import com.cn.cymetra.nursdapp.utils.UIUtils;

public class RecordFragment extends Fragment implements OnCheckedChangeListener{
	private LinearLayout ly_record;
	private RadioGroup rg_extend_function;
	private FragmentTransaction transaction;
	private Fragment fragment;
	private Fragment fromFragment;
	private TextView tv_name;
	private TextView tv_age;
	private ImageView goUserDatail;
	private ImageView im_gender;
	private TextView tv_patient_name;
	private SharedPreferences sp;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view=View.inflate(UIUtils.getContext(), R.layout.record_activity, null);
		sp = this.getActivity().getSharedPreferences(
				MyConstants.SP_NAME, Context.MODE_PRIVATE);
		ly_record=(LinearLayout) view.findViewById(R.id.ly_record);
		((MainActivity)getActivity()).setLl(ly_record);
		rg_extend_function=(RadioGroup) view.findViewById(R.id.rg_extend_function);
		tv_name=(TextView) view.findViewById(R.id.tv_name);
		tv_age=(TextView) view.findViewById(R.id.tv_age);
		tv_patient_name=(TextView) view.findViewById(R.id.tv_patient_name);
		im_gender=(ImageView) view.findViewById(R.id.im_gender);
		goUserDatail=(ImageView) view.findViewById(R.id.im_user_details);
		goUserDatail.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(UIUtils.getContext(),UserDataActivity.class);
				startActivity(intent);
			}
		});
		//病人
		String name=sp.getString(MyConstants.KEY_USER_NAME, "未知");
		String age=sp.getString(MyConstants.KEY_USER_AGE, "保密");
		tv_name.setText(name);
		tv_patient_name.setText(name);
		// With no stored age, the default text gets the same suffix as a real age.
		tv_age.setText(age+"岁");
		// Gender is stored as text and defaults to "3". "3" and "2" show the man image, "1" shows
		// the woman image, and any other number leaves the layout's image. Text that is not a
		// number makes parseInt throw.
		String gender=sp.getString(MyConstants.KEY_USER_SEX, "3");
		if(Integer.parseInt(gender)==3){
			im_gender.setImageDrawable(getResources().getDrawable(R.drawable.man));
		}else if(Integer.parseInt(gender)==1){
			im_gender.setImageDrawable(getResources().getDrawable(R.drawable.woman));
			
		}else if(Integer.parseInt(gender)==2){
			im_gender.setImageDrawable(getResources().getDrawable(R.drawable.man));
		}
		inint();
		
		return view;
	}

	private void inint() {
		// The first page is put in with add; later switches use replace, which removes whatever
		// page the container holds.
		transaction = getFragmentManager().beginTransaction();
		fragment = new RecordMeFragment();
		fromFragment = fragment;
		// rb_me is checked in the layout, so this check does not call onCheckedChanged and the
		// add below shows the first tab.
		rg_extend_function.setOnCheckedChangeListener(this);
		rg_extend_function.check(R.id.rb_me);
		transaction.add(R.id.ly_record, fromFragment).commit();
		
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		case R.id.rb_me:
			// Builds a new RecordMeFragment on every switch, so the list reloads each time the tab
			// is chosen.
			transaction = getFragmentManager().beginTransaction();
			fromFragment = null;
			fragment = new RecordMeFragment();
			fromFragment = fragment;
			getFragmentManager().beginTransaction()
			.replace(R.id.ly_record, fromFragment).commit();

			break;
		case R.id.rb_family:
			transaction = getFragmentManager().beginTransaction();
			fromFragment = null;
			// Like rb_me, this builds a new RecordFamily, which requests the member list again.
			fragment = new RecordFamily();
			fromFragment = fragment;
			getFragmentManager().beginTransaction()
			.replace(R.id.ly_record, fromFragment).commit();
			break;
		default:
			break;
		}		
	}
	 /**
	  * Returns the container found in onCreateView, or null before the view is created.
	  */
	 public   LinearLayout getLy_record(){
		 return ly_record;
	   }
}
