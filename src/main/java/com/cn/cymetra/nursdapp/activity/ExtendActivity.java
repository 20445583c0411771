/*
 * Switches between two advice fragments inside one FrameLayout, chosen through a RadioGroup.
 * initView creates both fragments once and commits the existing-advice one directly; each later
 * check change posts a message with the chosen fragment to the handler, which calls changeFragment
 * to replace the container's content. The same two instances are reused on every switch.
 */
package com.cn.cymetra.nursdapp.activity;

import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import com.cn.cymetra.nursdapp.R;
import com.cn.cymetra.nursdapp.fragment.ExistAdviceFragment;
import com.cn.cymetra.nursdapp.fragment.GetAdvicesFragment;

public class ExtendActivity extends BaseActivity implements
        RadioGroup.OnCheckedChangeListener, View.OnClickListener {

    private RadioGroup rg_extend_function;
    private FrameLayout fl;
    private ExistAdviceFragment eaf;
    private GetAdvicesFragment gaf;
    /**
     * Both message codes do the same replace; any exception from the cast or the transaction is
     * discarded.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            try {
                switch (msg.what){
                    case 1:
                        changeFragment((Fragment) msg.obj);
                        break;
                    case 2:
                        changeFragment((Fragment) msg.obj);
                        break;
                }
            } catch (Exception e) {

            }
        }
    };
    @Override
    public void initView() {
        setContentView(R.layout.extend_advice_activity);
        rg_extend_function = (RadioGroup) findViewById(R.id.rg_extend_function);
        im_back = (LinearLayout) findViewById(R.id.im_back);
        im_back.setOnClickListener(this);
        rg_extend_function.setOnCheckedChangeListener(this);
        rg_extend_function.check(R.id.btn_existing);
        fl = (FrameLayout) findViewById(R.id.fl_extend);
        eaf = new ExistAdviceFragment();
        gaf = new GetAdvicesFragment();
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.fl_extend, eaf);
        ft.commit();
    }

    @Override
    public void initData() {

    }

    /**
     * i is the id of the newly checked button; the switch goes through the handler, so the
     * transaction runs on a later turn of the main loop.
     */
    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int i) {

        switch (i) {
            case R.id.btn_existing:
                Message m1 = handler.obtainMessage();
                m1.what = 1;
                m1.obj = eaf;
                handler.sendMessage(m1);
                break;
            case R.id.btn_new_advice:
                Message m2 = handler.obtainMessage();
                m2.what = 2;
                m2.obj = gaf;
                handler.sendMessage(m2);
                break;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.im_back:
                finish();
                break;
        }
    }

    /**
     * replace removes whatever fragment is in fl_extend and adds fr; commit schedules the
     * transaction rather than running it at once.
     */
    public void changeFragment(Fragment fr){
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.fl_extend,fr);
        ft.commit();
    }
}
