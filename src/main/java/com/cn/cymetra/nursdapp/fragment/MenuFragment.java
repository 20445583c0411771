/*
 * Side menu with the user's name and age and links to register, login, user data, orders and exit.
 * The name and age come from SharedPreferences, are read once in onCreateView and again in
 * onStart, so values saved by other screens show when the menu returns. Clicks on the user-data
 * and order entries check for a stored user id first.
 */
package com.cn.cymetra.nursdapp.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cn.cymetra.nursdapp.MainActivity;
import com.cn.cymetra.nursdapp.R;
import com.cn.cymetra.nursdapp.activity.LoginActivity;
import com.cn.cymetra.nursdapp.activity.OrderManageActivity;
import com.cn.cymetra.nursdapp.activity.RegisterActivity;
import com.cn.cymetra.nursdapp.activity.UserDataActivity;
import com.cn.cymetra.nursdapp.utils.MyConstants;
import com.cn.cymetra.nursdapp.utils.UIUtils;

/**
 * 主界面左侧点击后显示的的界面
 */
public class MenuFragment extends Fragment implements View.OnClickListener {
    private TextView tv_rgister;
    private TextView tv_loging;
    private SharedPreferences sp;
    private TextView tv_data;
    private TextView tv_order;
    private TextView tv_exit;
    private TextView tv_name;
    private TextView tv_age;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = View.inflate(UIUtils.getContext(), R.layout.menu_activity, null);
        // Must be set before intiData below and before onClick, which both read it.
        sp = UIUtils.getContext().getSharedPreferences(MyConstants.SP_NAME, Context.MODE_PRIVATE);
        tv_rgister = (TextView) view.findViewById(R.id.tv_register);
        tv_loging = (TextView) view.findViewById(R.id.tv_loging);
        tv_data = (TextView) view.findViewById(R.id.tv_data);
        tv_order = (TextView) view.findViewById(R.id.tv_order);
        tv_exit = (TextView) view.findViewById(R.id.tv_exit);
        tv_name = (TextView) view.findViewById(R.id.tv_name);
        tv_age = (TextView) view.findViewById(R.id.tv_age);
        tv_rgister.setOnClickListener(this);
        tv_loging.setOnClickListener(this);
        tv_data.setOnClickListener(this);
        tv_order.setOnClickListener(this);
        tv_exit.setOnClickListener(this);
        intiData();
        return view;
    }

    /**
     * Shows "未知" for any missing name or age; age gets a "岁" suffix even when missing.
     */
    private void intiData() {
        String name = sp.getString(MyConstants.KEY_USER_NAME, "未知");
        String age = sp.getString(MyConstants.KEY_USER_AGE, "未知");
        tv_name.setText(name);
        tv_age.setText(age + "岁");

    }

    @Override
    public void onClick(View v) {
        // Read on every click, so a login or logout saved by another screen is seen at once; a
        // null id means no user is stored.
        String id = sp.getString(MyConstants.KEY_USER_ID, null);
        Intent intent = null;
        switch (v.getId()) {
            case R.id.tv_register:
                intent = new Intent(UIUtils.getContext(), RegisterActivity.class);
                startActivity(intent);
                break;
            case R.id.tv_loging:
                intent = new Intent(UIUtils.getContext(), LoginActivity.class);
                startActivity(intent);
                break;
            case R.id.tv_data:
                // The user-data and order screens open only when a user id is stored; otherwise a
                // login prompt toast is shown.
                if (id != null) {
                    intent = new Intent(UIUtils.getContext(), UserDataActivity.class);
                    startActivity(intent);
                } else {
                    UIUtils.showToastSafe("请登录");

                }
                break;
            case R.id.tv_order:
                if (id != null) {
                    intent = new Intent(UIUtils.getContext(), OrderManageActivity.class);
                    startActivity(intent);
                } else {
                    UIUtils.showToastSafe("请登录");
                }
                break;
            case R.id.tv_exit:
                // The host activity is cast to MainActivity and finished, closing the screen that
                // holds this menu.
                MainActivity mainActivity = (MainActivity) getActivity();
                mainActivity.finish();
                break;

            default:
                break;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The null check skips the refresh if onCreateView has not set sp yet; otherwise name and
        // age are reloaded each time the fragment starts.
        if (sp != null) {
            intiData();
        }
    }
}
