/*
 * Collects a phone number and SMS verification code as the first step of password recovery, then
 * hands both to ForgetPasswordTwoActivity. Tapping getCode posts the phone number to the server's
 * /v1/sms endpoint. On a non-zero status it starts a 60-second TimeCount that locks the button and
 * shows a countdown. Tapping next only checks that both fields are non-empty and forwards them as
 * extras, because the code is verified with the new password in step two. The activity registers
 * with EventBus so that the FinishEvent posted after a successful reset closes it as well, and
 * onDestroy cancels the timer, drops its HTTP tasks and unregisters.
 */
package com.zalrevex.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.finalteam.okhttpfinal.HttpRequest;
import cn.finalteam.okhttpfinal.HttpTaskHandler;
import cn.finalteam.okhttpfinal.JsonHttpRequestCallback;
import cn.finalteam.okhttpfinal.RequestParams;

import com.alibaba.fastjson.JSONObject;
import com.zalrevex.event.FinishEvent;
import com.zalrevex.qjb_master.R;
import com.zalrevex.utils.MyHttpCycleContext;
import com.zalrevex.utils.TimeJudgmentUtils;

import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * @Description 忘记密码第一步
 */
public class ForgetPasswordOneActivity extends AppCompatActivity implements View.OnClickListener,MyHttpCycleContext {
    private Toolbar toolbar;
    private TextView title;
    private EditText phone,yzm;
    private TextView getCode;
    private Button next;
    /**
     * Countdown that keeps getCode locked between sends; it is built once in onCreate and
     * restarted by each successful send.
     */
    private TimeCount time;
    /**
     * Per-instance key returned by getHttpTaskKey; onDestroy removes the HTTP tasks filed under it
     * with HttpTaskHandler.
     */
    protected final String HTTP_TASK_KEY = "HttpTaskKey_" + hashCode();
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forgetpassword_one);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle("");
        title = (TextView) findViewById(R.id.title);
        title.setText("账号验证");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
                overridePendingTransition(R.anim.back_left_in, R.anim.back_right_out);

            }
        });
        // Registered here and unregistered in onDestroy, so the FinishEvent from step two can
        // reach this screen while it sits underneath.
        EventBus.getDefault().register(this);
        // 60000 ms in total with 1000 ms ticks, so the label counts down once per second from
        // about 60 to 1.
        time = new TimeCount(60000, 1000);
        initView();
        showSoftInput();
    }

    private void initView() {
        phone = (EditText) findViewById(R.id.phone);
        yzm = (EditText) findViewById(R.id.yzm);
        getCode = (TextView) findViewById(R.id.getCode);
        next = (Button) findViewById(R.id.next);
        getCode.setOnClickListener(this);
        next.setOnClickListener(this);
    }

    private void getCode() {
        String s=phone.getText().toString().trim();
        // Input made only of spaces trims to empty and gets the phone prompt instead of a request.
        if (s!=null&&!s.equals("")){
            String url=getString(R.string.server_url) + "/v1/sms";
            RequestParams params = new RequestParams(this);
            JSONObject object=new JSONObject();
            object.put("phone",s);
            // The request body is JSON holding the trimmed phone number and a fixed type value of
            // 22.
            object.put("type","22");
            params.applicationJson(object);
            HttpRequest.post(url, params, new JsonHttpRequestCallback() {
                @Override
                protected void onSuccess(JSONObject jsonObject) {
                    Log.d("aaaaa", jsonObject.toJSONString());
                    super.onSuccess(jsonObject);
                    // The server reports failure as status 0 with a msg that is shown as-is; any
                    // other status is taken as sent and starts the countdown.
                    if (jsonObject.getInteger("status")==0){
                        Toast.makeText(ForgetPasswordOneActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                    }else {
                        Toast.makeText(ForgetPasswordOneActivity.this, "验证码已发送至您的手机", Toast.LENGTH_SHORT).show();
                        // Only started on success, so a rejected or failed send leaves getCode
                        // usable at once.
                        time.start();
                    }
                }

                @Override
                public void onFailure(int errorCode, String msg) {
                    super.onFailure(errorCode, msg);
                    Log.d("aaaaa", msg);
                    // Transport or HTTP errors show only a generic toast and do not start the
                    // countdown.
                    Toast.makeText(ForgetPasswordOneActivity.this, "验证码发送失败", Toast.LENGTH_SHORT).show();
                }
            });
        }else {
            Toast.makeText(ForgetPasswordOneActivity.this, "请输入手机号", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Schedules a one-shot Timer task 700 ms later that asks the input method to show the keyboard
     * for the phone field; cancelling inside run stops the Timer's thread after that single run.
     */
    private void showSoftInput() {//弹出软件盘
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                timer.cancel();
                InputMethodManager inputManager = (InputMethodManager) phone.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(phone, 0);
            }
        }, 700);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.getCode:
                // isFastDoubleClick filters repeated taps, so a quick second tap does not send a
                // second SMS request.
                if (!TimeJudgmentUtils.isFastDoubleClick()) {
                    getCode();
                }
                break;
            case R.id.next:
                if (!TimeJudgmentUtils.isFastDoubleClick()) {
                    String s=phone.getText().toString().trim();
                    String s1=yzm.getText().toString().trim();
                    if (s!=null&&!s.equals("")){
                        if (s1!=null&&!s1.equals("")){
                            // The code is not checked here; name and code travel as extras and are
                            // sent with the new password from step two.
                            Intent intent=new Intent(this, ForgetPasswordTwoActivity.class);
                            intent.putExtra("name",s);
                            intent.putExtra("code",s1);
                            startActivity(intent);
                            overridePendingTransition(R.anim.translate_in, R.anim.translate_out);
                        }else {
                            Toast.makeText(ForgetPasswordOneActivity.this, "请输入验证码", Toast.LENGTH_SHORT).show();
                        }
                    }else {
                        Toast.makeText(ForgetPasswordOneActivity.this, "请输入手机号", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            default:
                break;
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

    /**
     * Drives the getCode label during the resend lockout: onTick blocks clicks and shows seconds
     * left, and onFinish restores the text and makes the button clickable and enabled again.
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {// 计时完毕时触发
            getCode.setText("获取验证码");
            getCode.setClickable(true);
            getCode.setEnabled(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {// 计时过程显示
            getCode.setClickable(false);
            // Whole seconds by integer division; for example, 42,700 ms left shows 重发(42).
            getCode.setText("重发(" + millisUntilFinished / 1000 + ")");
        }
    }

    /**
     * Posted by ForgetPasswordTwoActivity after a successful reset, so stopping the countdown and
     * finishing here closes step one too.
     */
    @Subscribe
    public void onEventMainThread(FinishEvent event){
        time.cancel();
        finish();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelled so that the countdown's callbacks stop touching getCode after the activity is
        // gone.
        time.cancel();
        HttpTaskHandler.getInstance().removeTask(HTTP_TASK_KEY);
        EventBus.getDefault().unregister(this);
    }
}
