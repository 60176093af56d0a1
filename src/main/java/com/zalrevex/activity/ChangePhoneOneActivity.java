/*
 * Shows the phone number passed in the "phone" extra, and its row opens ChangePhoneTwoActivity,
 * subject to the fast double-click check. The activity is registered on the default EventBus from
 * onCreate to onDestroy. Any UserInfoRefreshEvent it receives finishes it.
 */
package com.zalrevex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalrevex.event.UserInfoRefreshEvent;
import com.zalrevex.qjb_master.R;
import com.zalrevex.utils.TimeJudgmentUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class ChangePhoneOneActivity extends AppCompatActivity {

    private Toolbar toolbar;
    private TextView title;

    private TextView tv_1;

    private LinearLayout ll_1;

    private String phone;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.change_phone_1);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle("");
        title = (TextView)findViewById(R.id.title);
        title.setText("手机号码");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
                overridePendingTransition(R.anim.back_left_in, R.anim.back_right_out);
            }
        });
        // A missing extra leaves phone null, and setText(null) then shows an empty field.
        phone = getIntent().getStringExtra("phone");
        EventBus.getDefault().register(this);
        initView();
    }

    private void initView(){
        tv_1 = (TextView)findViewById(R.id.tv_1);
        tv_1.setText(phone);
        ll_1 = (LinearLayout)findViewById(R.id.ll_1);
        ll_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The tap is ignored when TimeJudgmentUtils.isFastDoubleClick returns true.
                if(!TimeJudgmentUtils.isFastDoubleClick()){
                    Intent intent = new Intent(ChangePhoneOneActivity.this,ChangePhoneTwoActivity.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.translate_in,R.anim.translate_out);
                }
            }
        });
    }

    /**
     * Delivered on the posting thread because no threadMode is set; any refresh event closes this
     * screen, removing it from the back stack.
     */
    @Subscribe
    public void onEventMainThread(UserInfoRefreshEvent event){
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters so the bus stops delivering events to this destroyed activity.
        EventBus.getDefault().unregister(this);
    }
}
