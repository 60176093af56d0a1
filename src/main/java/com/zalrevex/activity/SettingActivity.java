/*
 * Settings screen whose five rows open other screens and whose button logs the user out. Rows 1 to
 * 3 go through open with needLogin true, so when Commons.isLogin is false they lead to
 * LoginActivity instead; rows 4 and 5 always open their target. onResume rereads the username into
 * tv_1 each time the screen comes back to the front. Logout empties the "user" preferences file,
 * posts LogoutEvent and closes.
 */
package com.zalrevex.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalrevex.event.LogoutEvent;
import com.zalrevex.qjb_master.R;
import com.zalrevex.utils.Commons;
import com.zalrevex.utils.TimeJudgmentUtils;

import org.greenrobot.eventbus.EventBus;

/**
 * 设置界面
 */
public class SettingActivity extends AppCompatActivity implements View.OnClickListener {

    private Toolbar toolbar;
    private TextView title;
    private TextView tv_1;

    private LinearLayout ll_1, ll_2, ll_3, ll_4, ll_5;
    private Button logout;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_layout);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Blanks the toolbar's own title, so the heading shows only in the layout's title
        // TextView.
        setTitle("");
        title = (TextView) findViewById(R.id.title);
        title.setText("设置");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
                overridePendingTransition(R.anim.back_left_in, R.anim.back_right_out);
            }
        });
        initView();
    }

    private void initView() {
        tv_1 = (TextView) findViewById(R.id.tv_1);
        ll_1 = (LinearLayout) findViewById(R.id.ll_1);
        ll_2 = (LinearLayout) findViewById(R.id.ll_2);
        ll_3 = (LinearLayout) findViewById(R.id.ll_3);
        ll_4 = (LinearLayout) findViewById(R.id.ll_4);
        ll_5 = (LinearLayout) findViewById(R.id.ll_5);
        logout = (Button) findViewById(R.id.logout);
        ll_1.setOnClickListener(this);
        ll_2.setOnClickListener(this);
        ll_3.setOnClickListener(this);
        ll_4.setOnClickListener(this);
        ll_5.setOnClickListener(this);
        logout.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Read in onResume, not onCreate, so the username is fetched again after returning from
        // any sub-screen.
        tv_1.setText(Commons.getSharePreference(this).getUsername());
    }

    @Override
    public void onClick(View view) {
        // Any click that isFastDoubleClick flags opens nothing, for every row and for logout.
        if (TimeJudgmentUtils.isFastDoubleClick()) {
            return;
        }
        Intent intent;
        switch (view.getId()) {
            case R.id.ll_1:
                intent = new Intent(this, ChangePhoneOneActivity.class);
                // The current username goes along under the key "phone".
                intent.putExtra("phone", Commons.getSharePreference(this).getUsername());
                open(intent, true);
                break;
            case R.id.ll_2:
                open(new Intent(this, ChangePwdActivity.class), true);
                break;
            case R.id.ll_3:
                open(new Intent(this, FeedBackActivity.class), true);
                break;
            case R.id.ll_4:
                intent = new Intent(this, WebActivity.class);
                // Put as an int, so the receiver must read it with getIntExtra; getStringExtra
                // would give null.
                intent.putExtra("type", 1);
                open(intent, false);
                break;
            case R.id.ll_5:
                open(new Intent(this, AboutActivity.class), false);
                break;
            case R.id.logout:
                SharedPreferences.Editor editor = getSharedPreferences("user", Context.MODE_PRIVATE).edit();
                editor.clear();
                // commit writes synchronously, so the "user" file is already empty when
                // LogoutEvent is posted.
                editor.commit();
                EventBus.getDefault().post(new LogoutEvent());
                finish();
                overridePendingTransition(R.anim.back_left_in, R.anim.back_right_out);
                break;
        }
    }

    /** Opens intent, or LoginActivity when it needs a user and there is none. */
    private void open(Intent intent, boolean needLogin) {
        // With needLogin false the check is skipped. With needLogin true and no login, the target
        // is replaced, so the original intent and its extras are dropped, e.g. the "phone" extra
        // meant for ChangePhoneOneActivity.
        if (needLogin && !Commons.isLogin(this)) {
            intent = new Intent(this, LoginActivity.class);
        }
        startActivity(intent);
        // Every screen opened from here, login included, slides in with the same pair of
        // animations.
        overridePendingTransition(R.anim.translate_in, R.anim.translate_out);
    }
}
