/*
 * Lets a signed-in user replace the account phone number in two network steps: a verification-code
 * request to the sms endpoint, then a PUT of the new number and code to the user's own master
 * record. onClick routes the three clickable views and drops any click the fast-double-click guard
 * flags. A successful code request starts the 60-second TimeCount, which locks the resend button
 * and relabels it each second until it finishes. A successful change stores the number under
 * "username" in the "user" preferences, posts UserInfoRefreshEvent on EventBus and closes the
 * screen. onDestroy cancels the countdown and drops pending requests registered under this
 * instance's task key.
 */
package com.zalrevex.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.finalteam.okhttpfinal.HttpRequest;
import cn.finalteam.okhttpfinal.HttpTaskHandler;
import cn.finalteam.okhttpfinal.JsonHttpRequestCallback;
import cn.finalteam.okhttpfinal.RequestParams;

import com.alibaba.fastjson.JSONObject;
import com.zalrevex.event.UserInfoRefreshEvent;
import com.zalrevex.qjb_master.R;
import com.zalrevex.utils.Commons;
import com.zalrevex.utils.MyHttpCycleContext;
import com.zalrevex.utils.TimeJudgmentUtils;

import org.greenrobot.eventbus.EventBus;

public class ChangePhoneTwoActivity extends AppCompatActivity implements View.OnClickListener, MyHttpCycleContext {

    private Toolbar toolbar;
    private TextView title;                     //标题
    private EditText phone;                 //新手机号
    private EditText yzm;                  //验证码
    private TextView getYzm;                  //获取验证码按钮
    private TextView tips;

    private TimeCount time;
    private Button submit;

    /**
     * Built from this instance's hashCode, so each activity instance gets its own key.
     * getHttpTaskKey returns it, and onDestroy removes tasks filed under it from HttpTaskHandler.
     */
    protected final String HTTP_TASK_KEY = "HttpTaskKey_" + hashCode();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.change_phone_2);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle("");
        title = (TextView) findViewById(R.id.title);

        title.setText("更改手机号码");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
                overridePendingTransition(R.anim.back_left_in, R.anim.back_right_out);
            }
        });

        // The timer runs 60 000 ms in total with 1 000 ms ticks, so the resend label counts down
        // once per second for one minute. It is created once here and started only after the
        // server accepts a code request.
        time = new TimeCount(60000,1000);

        initView();
    }

    private void initView() {
        phone = (EditText) findViewById(R.id.phone);
        yzm = (EditText) findViewById(R.id.yzm);
        getYzm = (TextView) findViewById(R.id.getYzm);
        tips = (TextView) findViewById(R.id.tips);
        // Two font spans show the prompt in grey and the agreement title in orange. initView makes
        // the whole view clickable, and a click opens the agreement page.
        tips.setText(Html.fromHtml("<font color='#333333'>确定即表示同意</font><font color='#ED6D00'>《巧匠帮用户协议》</font>"));

        submit = (Button) findViewById(R.id.submit);
        getYzm.setOnClickListener(this);
        submit.setOnClickListener(this);
        tips.setOnClickListener(this);
    }

    //获取验证码
    private void getCode(){
        // Only emptiness is checked; the trimmed text goes to the server as typed, with no format
        // check on the number.
        String mPhone = phone.getText().toString().trim();
        if(mPhone == null || mPhone.equals("")){
            Toast.makeText(this,"请输入手机号",Toast.LENGTH_SHORT).show();
            return;
        }

        String url = getString(R.string.server_url) + "/v1/sms";
        // The activity is passed as the MyHttpCycleContext, which supplies the task key used for
        // cleanup in onDestroy.
        final RequestParams params = new RequestParams(this);
        JSONObject object = new JSONObject();
        object.put("phone",mPhone);
        object.put("type","23");
        params.applicationJson(object);
        HttpRequest.post(url, params, new JsonHttpRequestCallback(){

            @Override
            protected void onSuccess(JSONObject jsonObject) {
                Log.d("aaaaa",jsonObject.toJSONString());
                super.onSuccess(jsonObject);
                // A status of 0 shows the server's own msg, and any other status is treated as
                // success. The countdown does not start on status 0 or in onFailure, so the button
                // stays usable for another try.
                if(jsonObject.getInteger("status") == 0){

                    Toast.makeText(ChangePhoneTwoActivity.this,jsonObject.getString("msg"),Toast.LENGTH_SHORT).show();
                }else{
                    Toast.makeText(ChangePhoneTwoActivity.this,"验证码已发送至您的手机",Toast.LENGTH_SHORT).show();
                    time.start();
                }

            }

            @Override
            public void onFailure(int errorCode, String msg) {
                super.onFailure(errorCode, msg);
                Toast.makeText(ChangePhoneTwoActivity.this,"验证码发送失败",Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * username carries the new phone number. It is final so the success callback can write the
     * same value to preferences.
     */
    private void submit(final String username,String code){
        // The record id is the customer id held by Commons.getSharePreference, so the PUT targets
        // the current user's master record.
        String url = getString(R.string.server_url) + "/v1/master/"+Commons.getSharePreference(this).getCustomer_id();
        final RequestParams params = new RequestParams(this);
        JSONObject object = new JSONObject();
        object.put("username",username);
        object.put("code",code);
        params.applicationJson(object);
        HttpRequest.put(url, params, new JsonHttpRequestCallback(){

            @Override
            protected void onSuccess(JSONObject jsonObject) {
                Log.d("aaaaa",jsonObject.toJSONString());
                super.onSuccess(jsonObject);
                if(jsonObject.getInteger("status") == 0){

                    Toast.makeText(ChangePhoneTwoActivity.this,jsonObject.getString("msg"),Toast.LENGTH_SHORT).show();
                }else{
                    // commit writes synchronously, so the new username is stored before
                    // UserInfoRefreshEvent is posted and the screen finishes.
                    SharedPreferences preferences = getSharedPreferences("user",MODE_PRIVATE);
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putString("username", username);
                    editor.commit();
                    EventBus.getDefault().post(new UserInfoRefreshEvent());
                    Toast.makeText(ChangePhoneTwoActivity.this,"手机号修改成功",Toast.LENGTH_SHORT).show();
                    ChangePhoneTwoActivity.this.finish();
                    overridePendingTransition(R.anim.back_left_in, R.anim.back_right_out);
                }

            }

            @Override
            public void onFailure(int errorCode, String msg) {
                super.onFailure(errorCode, msg);
                Toast.makeText(ChangePhoneTwoActivity.this,"手机号修改失败",Toast.LENGTH_SHORT).show();
            }
        });
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.getYzm:           //获取验证码
                // A click that TimeJudgmentUtils.isFastDoubleClick flags is dropped without any
                // action; the same guard wraps the other two cases.
                if (!TimeJudgmentUtils.isFastDoubleClick()) {
                    getCode();
                }
                break;

            case R.id.submit:           //确定按钮
                if (!TimeJudgmentUtils.isFastDoubleClick()) {
                    // Both fields are checked for emptiness, phone first. The first empty one
                    // shows a toast and returns without sending anything.
                    String mPhone = phone.getText().toString().trim();
                    String mYzm = yzm.getText().toString().trim();

                    if(mPhone == null || mPhone.equals("")){
                        Toast.makeText(this,"请输入手机号",Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if(mYzm == null || mYzm.equals("")){
                        Toast.makeText(this,"请输入验证码",Toast.LENGTH_SHORT).show();
                        return;
                    }
                    submit(mPhone,mYzm);
                }
                break;

            case R.id.tips:           //用户协议
                if (!TimeJudgmentUtils.isFastDoubleClick()) {
                    // Opens WebActivity with the extra "type" set to 2, using the forward slide
                    // animation instead of the back one.
                    Intent pwdIntent = new Intent(this,WebActivity.class);
                    pwdIntent.putExtra("type",2);
                    startActivity(pwdIntent);
                    overridePendingTransition(R.anim.translate_in,R.anim.translate_out);
                }
                break;

            default:
                break;
        }
    }

    //验证码的TimeCount内部类
    class TimeCount extends CountDownTimer {
        /**
         * The countdown changes getYzm, so it relies on initView having run before start is
         * called.
         */
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {//计时完毕时触发
            // Restores the original label and makes the button clickable and enabled again once
            // the full minute has run out.
            getYzm.setText("获取验证码");
            getYzm.setClickable(true);
            getYzm.setEnabled(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {//计时过程显示
            // Integer division truncates the remaining time, so 45 300 ms left shows as 45. Only
            // clickability is turned off here, while onFinish restores both clickable and enabled.
            getYzm.setClickable(false);
            getYzm.setText("重发(" + millisUntilFinished / 1000 + ")");
        }
    }

    @Override
    public String getHttpTaskKey() {
        return HTTP_TASK_KEY;
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops further ticks from changing getYzm after the activity is destroyed.
        time.cancel();
        HttpTaskHandler.getInstance().removeTask(HTTP_TASK_KEY);
    }
}
