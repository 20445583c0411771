/*
 * Shows a choice screen with a back control and two buttons, and routes each click through
 * onClick. The self button opens PatientRelevance and leaves this screen on the back stack, while
 * the relation button opens RelationRelevance and also finishes this screen.
 */
package com.cn.cymetra.nursdapp.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.cn.cymetra.nursdapp.R;

/**
 * Registers itself as the click listener for all three views in initView, so every click lands in
 * onClick.
 */
public class Relevance_select extends BaseActivity implements View.OnClickListener {

    private LinearLayout im_back;
    private Button bt_self;
    private Button bt_relation;

    @Override
    public void initView() {
        setContentView(R.layout.select_category);
        im_back= (LinearLayout) findViewById(R.id.im_back);
        bt_self= (Button) findViewById(R.id.bt_self);
        bt_relation= (Button) findViewById(R.id.bt_relation);

        im_back.setOnClickListener(this);
        bt_self.setOnClickListener(this);
        bt_relation.setOnClickListener(this);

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
            case R.id.bt_self:
                Intent intent=new Intent(this, PatientRelevance.class);
                startActivity(intent);

                break;
            case R.id.bt_relation:
                Intent intent1=new Intent(this, RelationRelevance.class);
                startActivity(intent1);
                // Finishing here means backing out of RelationRelevance skips this chooser, unlike
                // the bt_self branch.
                finish();
                break;

        }
    }
}
