/*
 * Hosts the reminder screen: a radio group switches a single container between the
 * existing-reminders fragment and the new-reminder fragment. initView sets the layout, wires the
 * back button and radio listener, then checks the reminding button, which fires onCheckedChanged
 * and loads the first fragment. Each switch removes the fragment tracked in previousFragment and
 * adds a fresh one, so the container holds one fragment at a time. The activity also keeps a
 * reminder data object that callers can get or set.
 */
package com.cn.cymetra.nursdapp.activity;

import android.content.SharedPreferences;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import com.cn.cymetra.nursdapp.R;
import com.cn.cymetra.nursdapp.bean.Reminding;
import com.cn.cymetra.nursdapp.fragment.RemindExistingFragment;
import com.cn.cymetra.nursdapp.fragment.RemindNewFragment;

public class RemindActivity extends BaseActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {

    /**
     * Public and static, so it can be reached without a reference to this activity; it is
     * reassigned on every initView.
     */
    public static RadioGroup rg_extend_function;
    /**
     * Starts as a blank Fragment that was never added, so the first removal has nothing on screen
     * to take away.
     */
    private Fragment previousFragment = new Fragment();
    private Reminding.DataEntity.Data data;
    private String id;
    private SharedPreferences sp;

    public Reminding.DataEntity.Data getData() {
        return data;
    }

    public void setData(Reminding.DataEntity.Data data) {
        this.data = data;
    }

    @Override
    public void initView() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.remind_advice_activity);

        rg_extend_function = (RadioGroup) findViewById(R.id.rg_extend_function);
        im_back = (LinearLayout) findViewById(R.id.im_back);
        im_back.setOnClickListener(this);

        rg_extend_function.setOnCheckedChangeListener(this);
        // The listener is set before this call, so checking the button here runs onCheckedChanged
        // and shows the existing-reminders fragment at startup.
        rg_extend_function.check(R.id.btn_reminding);

    }


    @Override
    public void initData() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.im_back:
                finish();
                break;
        }

    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Every selection builds a new fragment instance rather than reusing one, so a fragment's
        // state is lost when the user switches away and back.
        switch (checkedId) {
            case R.id.btn_reminding:

                Fragment temp = new RemindExistingFragment();
                // Removes and adds in one transaction so the container never shows both fragments;
                // previousFragment must be updated afterwards or the next switch would remove the
                // wrong one.
                getSupportFragmentManager().beginTransaction().remove(previousFragment).add(R.id.fl_remind, temp, "EXISTING").commit();
                previousFragment = temp;
                break;
            case R.id.btn_new_remind:
                Fragment nextFragment = new RemindNewFragment();
                getSupportFragmentManager().beginTransaction().remove(previousFragment).add(R.id.fl_remind, nextFragment, "NEW").commit();
                previousFragment = nextFragment;
                break;
        }
    }
}
