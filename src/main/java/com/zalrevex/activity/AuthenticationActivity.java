/*
 * Shows the user's certification status from the "isCertification" intent extra, coded "0" to "3".
 * It also offers two rows: the first opens one of three certification screens chosen by that code,
 * and the second opens IndustryActivity. The activity is registered on the default EventBus from
 * onCreate until onDestroy. A UserInfoRefreshEvent switches both the stored code and the shown
 * status to the "1" state.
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

public class AuthenticationActivity extends AppCompatActivity implements View.OnClickListener{

    private Toolbar toolbar;
    private TextView title;

    private LinearLayout ll_1;
    private LinearLayout ll_2;
    private TextView status;

    /**
     * Callers must pass the isCertification extra, because initView and onClick call equals on it
     * directly.
     */
    private String isCertification;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.authentication_layout);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle("");
        title = (TextView)findViewById(R.id.title);
        title.setText("认证信息");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
                overridePendingTransition(R.anim.back_left_in, R.anim.back_right_out);
            }
        });
        // Registered before initView so refresh events reach this screen for as long as it exists;
        // onDestroy unregisters it.
        EventBus.getDefault().register(this);
        isCertification = getIntent().getStringExtra("isCertification");
        initView();
    }

    private void initView(){
        status = (TextView)findViewById(R.id.status);
        ll_1 = (LinearLayout)findViewById(R.id.ll_1);
        ll_2 = (LinearLayout)findViewById(R.id.ll_2);
        // Only the codes "0" to "3" set the status text; any other value leaves the layout's text
        // as it is.
        if(isCertification.equals("0")){
            status.setTextColor(getResources().getColor(R.color.text_color_333));
            status.setText("未认证");
        }else if(isCertification.equals("1")){
            status.setTextColor(getResources().getColor(R.color.text_color_333));
            status.setText("认证中");
        }else if(isCertification.equals("2")){
            // Code "2" is the only state drawn in the primary color.
            status.setTextColor(getResources().getColor(R.color.colorPrimary));
            status.setText("已认证");
        }else if(isCertification.equals("3")){
            status.setTextColor(getResources().getColor(R.color.text_color_333));
            status.setText("未通过");
        }
        ll_1.setOnClickListener(this);
        ll_2.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.ll_1:
                if(!TimeJudgmentUtils.isFastDoubleClick()){
                    // The current code picks the destination: "0" opens step one, "1" step two and
                    // "2" step three.
                    if(isCertification.equals("0")){
                        Intent intent = new Intent(AuthenticationActivity.this,RenZhengOneActivity.class);
                        startActivity(intent);
                        overridePendingTransition(R.anim.translate_in,R.anim.translate_out);
                    } else if(isCertification.equals("1")){
                        Intent intent = new Intent(AuthenticationActivity.this,RenZhengTwoActivity.class);
                        startActivity(intent);
                        overridePendingTransition(R.anim.translate_in,R.anim.translate_out);
                    }else if(isCertification.equals("2")){
                        Intent intent = new Intent(AuthenticationActivity.this,RenZhengThreeActivity.class);
                        startActivity(intent);
                        overridePendingTransition(R.anim.translate_in,R.anim.translate_out);
                    }else if(isCertification.equals("3")){
                        status.setTextColor(getResources().getColor(R.color.text_color_333));
                        status.setText("未通过");
                    }
                }

                break;
            case R.id.ll_2:
                if(!TimeJudgmentUtils.isFastDoubleClick()){
                    Intent intent = new Intent(AuthenticationActivity.this,IndustryActivity.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.translate_in,R.anim.translate_out);
                }
                break;
        }
    }

    /**
     * With no threadMode given, EventBus 3 delivers on the posting thread, so the view updates
     * here need the event to be posted from the main thread.
     */
    @Subscribe
    public void onEventMainThread(UserInfoRefreshEvent event){
        // Moving the code to "1" also changes the first row's target to RenZhengTwoActivity for
        // later taps.
        isCertification = "1";
        status.setTextColor(getResources().getColor(R.color.text_color_333));
        status.setText("认证中");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
