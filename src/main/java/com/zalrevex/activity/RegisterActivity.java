/*
 * Runs a phone-number sign-up screen: the user asks for an SMS code, then sends phone, code and
 * password to the server. On success the returned account fields go into the "user" preferences, a
 * LoginEvent is posted and the screen closes. Taps on the code button, the submit button and the
 * agreement text all go through onClick, each gated by TimeJudgmentUtils.isFastDoubleClick. A
 * successful SMS request starts the shared TimeCount, which turns the code button into a 60-second
 * countdown. Requests are built with RequestParams(this), and onDestroy cancels the timer and
 * removes tasks registered under HTTP_TASK_KEY.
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
import com.zalrevex.event.LoginEvent;
import com.zalrevex.qjb_master.R;
import com.zalrevex.utils.Commons;
import com.zalrevex.utils.MD5;
import com.zalrevex.utils.MyHttpCycleContext;
import com.zalrevex.utils.TimeJudgmentUtils;

import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;

public class RegisterActivity extends AppCompatActivity implements View.OnClickListener, MyHttpCycleContext  {

    private Toolbar toolbar;
    private TextView title;

    private TextView getCode,tips;
    private EditText phone,yzm,password;
    private Button submit;

    /**
     * The one countdown used by getCode and onDestroy. It is built once in onCreate, so a later
     * successful request restarts this same timer.
     */
    private TimeCount time;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register_layout);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle("");

        title = (TextView)findViewById(R.id.title);
        title.setText("注册");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
                overridePendingTransition(R.anim.back_left_in, R.anim.back_right_out);
            }
        });


        // 60000 ms in total with 1000 ms ticks. onTick divides the time left by 1000, so whole
        // seconds are shown; for example, 59999 ms left shows 59.
        time = new TimeCount(60000, 1000);

        initView();
        // Raises the keyboard after a delay; see showSoftInput.
        showSoftInput();

    }


    private void initView(){
        getCode = (TextView)findViewById(R.id.getCode);

        tips = (TextView)findViewById(R.id.tips);
        // Rendered as HTML so the two parts get different font colors. Tapping this text opens
        // WebActivity through onClick.
        tips.setText(Html.fromHtml("<font color='#333333'>注册即表示同意</font><font color='#66cca0'>《示例用户协议》</font>"));


        phone = (EditText)findViewById(R.id.phone);
        yzm = (EditText)findViewById(R.id.yzm);
        password = (EditText)findViewById(R.id.password);

        submit = (Button)findViewById(R.id.submit);


        getCode.setOnClickListener(this);
        submit.setOnClickListener(this);
        tips.setOnClickListener(this);
    }

    private void getCode(){
        String name = phone.getText().toString().trim();
        // trim() never returns null, so only the empty check can reject here. Input made only of
        // spaces counts as empty after trimming.
        if(name!=null&&!name.equals("")){
            String url = getString(R.string.server_url) + "/v1/sms";
            RequestParams params = new RequestParams(this);
            JSONObject json = new JSONObject();
            json.put("phone",name);
            json.put("type","21");
            params.applicationJson(json);
            HttpRequest.post(url, params, new JsonHttpRequestCallback() {
                @Override
                protected void onSuccess(JSONObject jsonObject) {
                    Log.d("aaaaa", jsonObject.toJSONString());
                    super.onSuccess(jsonObject);
                    // Status 0 means the server refused, and its msg is shown. Any other status
                    // counts as sent, and only then does the countdown start, so a refused request
                    // leaves the button usable.
                    if(jsonObject.getInteger("status")==0){
                        Toast.makeText(RegisterActivity.this,jsonObject.getString("msg"),Toast.LENGTH_SHORT).show();
                    }else{
                        Toast.makeText(RegisterActivity.this,"验证码已发送至您的手机",Toast.LENGTH_SHORT).show();
                        time.start();
                    }
                }

                @Override
                public void onFailure(int errorCode, String msg) {
                    super.onFailure(errorCode, msg);
                    Log.d("aaaaa", msg);
                    // A transport failure shows a general toast and does not start the countdown,
                    // so the user can try again at once.
                    Toast.makeText(RegisterActivity.this,"验证码发送失败",Toast.LENGTH_SHORT).show();
                }
            });
        }else{
            Toast.makeText(this,"请输入手机号",Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Checks the fields in the order phone, code, password and shows a toast for the first empty
     * one. Only when all three are non-empty does it call submit.
     */
    private void register(){
        String name = phone.getText().toString().trim();
        String code = yzm.getText().toString().trim();
        String pwd = password.getText().toString().trim();
        if(name!=null&&!name.equals("")){
            if(code!=null&&!code.equals("")){
                if(pwd!=null&&!pwd.equals("")){
                    submit(name,code,pwd);
                }else{
                    Toast.makeText(this,"请输入密码",Toast.LENGTH_SHORT).show();
                }
            }else{
                Toast.makeText(this,"请输入验证码",Toast.LENGTH_SHORT).show();
            }
        }else{
            Toast.makeText(this,"请输入手机号",Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * pwd is final because the success callback hashes it again for storage.
     */
    private void submit(String name, String code, final String pwd){
        String url = getString(R.string.server_url) + "/v1/master/";
        RequestParams params = new RequestParams(this);
        JSONObject json = new JSONObject();
        json.put("username",name);
        json.put("code",code);
        // The password is sent as the MD5.md5s hash of the trimmed text, and the same hash is what
        // gets stored on success.
        json.put("password",new MD5().md5s(pwd));
        json.put("token", Commons.getToken(this));
        json.put("deviceType","1");
        params.applicationJson(json);
        HttpRequest.post(url, params, new JsonHttpRequestCallback() {
            @Override
            protected void onSuccess(JSONObject jsonObject) {
                super.onSuccess(jsonObject);
                // Same status rule as getCode: 0 shows the server message, and anything else is
                // treated as a registered account with its data in obj.
                if(jsonObject.getInteger("status")==0){
                    Toast.makeText(RegisterActivity.this,jsonObject.getString("msg"),Toast.LENGTH_SHORT).show();
                }else{
                    JSONObject obj = jsonObject.getJSONObject("obj");
                    // The server's id, username and isCertification, plus the hashed password, go
                    // into the private "user" preferences. commit() writes synchronously, so the
                    // values are saved before the LoginEvent is posted and the screen finishes.
                    SharedPreferences mySharedPreferences = getSharedPreferences("user", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = mySharedPreferences.edit();
                    editor.putString("customer_id",obj.getString("id"));
                    editor.putString("username",obj.getString("username"));
                    editor.putString("password",new MD5().md5s(pwd));
                    editor.putString("isCertification",obj.getString("isCertification"));
                    editor.commit();

                    // Posted after the preferences are written, so subscribers that read them see
                    // the new account.
                    EventBus.getDefault().post(new LoginEvent());

                    finish();
                    overridePendingTransition(R.anim.back_left_in, R.anim.back_right_out);



                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                super.onFailure(errorCode, msg);
                Toast.makeText(RegisterActivity.this,"注册失败",Toast.LENGTH_SHORT).show();
            }
        });
    }


    /**
     * Shows the keyboard on the phone field 700 ms after onCreate, which gives the layout time to
     * attach. The one-shot Timer cancels itself inside run so that it schedules nothing more.
     */
    private void showSoftInput() {
        //弹出输入法
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                timer.cancel();
                InputMethodManager inputManager = (InputMethodManager) phone.getContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(phone, 0);
            }
        }, 700);

    }

    /**
     * Drives the resend countdown on the getCode view. While it runs, the view cannot be clicked
     * and shows the seconds left; onFinish restores the label and enables it again.
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {//计时完毕时触发
            getCode.setText("获取验证码");
            getCode.setClickable(true);
            getCode.setEnabled(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {//计时过程显示
            // Clickability is switched off on every tick, so from the first tick onward a repeat
            // request is blocked until onFinish.
            getCode.setClickable(false);
            getCode.setText("重发("+(millisUntilFinished / 1000)+")");
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.getCode:
                // All three handlers skip the action when isFastDoubleClick reports a rapid repeat
                // tap.
                if (!TimeJudgmentUtils.isFastDoubleClick()) {
                    getCode();
                }
                break;
            case R.id.submit:
                if (!TimeJudgmentUtils.isFastDoubleClick()) {
                    register();
                }
                break;
            case R.id.tips:
                if (!TimeJudgmentUtils.isFastDoubleClick()) {
                    Intent intent = new Intent(this,WebActivity.class);
                    intent.putExtra("type",2);
                    startActivity(intent);
                    overridePendingTransition(R.anim.translate_in, R.anim.translate_out);
                }
                break;
        }
    }

    /**
     * Derived from this instance's hashCode, so separate instances normally get different keys.
     * getHttpTaskKey returns it, and onDestroy removes it.
     */
    protected final String HTTP_TASK_KEY = "HttpTaskKey_" + hashCode();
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
        // Cancelling stops onTick and onFinish from writing to getCode after the activity is gone.
        // removeTask then drops the requests kept under this key.
        time.cancel();
        HttpTaskHandler.getInstance().removeTask(HTTP_TASK_KEY);
    }
}
