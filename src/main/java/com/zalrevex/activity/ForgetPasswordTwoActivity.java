/*
 * Second step of password recovery: takes the phone number and SMS code passed from
 * ForgetPasswordOneActivity, asks for the new password twice and submits it. The submit button
 * validates the two fields. submit() then hashes the password with MD5 and sends it with the
 * username and code in a PUT to /v1/master/. On a non-zero status it posts a FinishEvent so that
 * step one closes as well, then finishes itself with the back animation.
 */
package com.zalrevex.activity;

import android.content.Context;
import android.os.Bundle;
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
import com.zalrevex.utils.MD5;
import com.zalrevex.utils.MyHttpCycleContext;
import com.zalrevex.utils.TimeJudgmentUtils;

import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;

/**
 * @Description 忘记密码第二步
 */
public class ForgetPasswordTwoActivity extends AppCompatActivity implements MyHttpCycleContext {
    private Toolbar toolbar;
    private TextView title;
    private EditText pwd1, pwd2;
    private Button submit;
    private TextView count;
    /**
     * Read from the intent extras "name" and "code" set by step one; name holds the phone number
     * and is also shown in count.
     */
    private String name,code;
    protected final String HTTP_TASK_KEY = "HttpTaskKey_" + hashCode();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forgetpassword_two);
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
        name=getIntent().getStringExtra("name");
        code=getIntent().getStringExtra("code");
        initView();
        showSoftInput();
    }

    private void initView() {
        count = (TextView) findViewById(R.id.count);
        // Depends on name, which onCreate reads from the intent before calling initView.
        count.setText(name);
        pwd1 = (EditText) findViewById(R.id.pwd1);
        pwd2 = (EditText) findViewById(R.id.pwd2);
        submit = (Button) findViewById(R.id.submit);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same fast-click filter as step one, so one quick burst of taps sends at most one
                // request.
                if (!TimeJudgmentUtils.isFastDoubleClick()) {
                    String s1=pwd1.getText().toString().trim();
                    String s2=pwd2.getText().toString().trim();
                    // The checks run in order: first field empty, then second field empty, then
                    // mismatch; only equal, non-empty trimmed values reach submit().
                    if (s1!=null&&!s1.equals("")){
                        if (s2!=null&&!s2.equals("")){
                            if (!s1.equals(s2)){
                                Toast.makeText(ForgetPasswordTwoActivity.this, "两次密码输入不一致", Toast.LENGTH_SHORT).show();
                            }else {
                                // Only the first value is passed, since the equality check has
                                // just shown that both are the same.
                                submit(s1);
                            }
                        }else {
                            Toast.makeText(ForgetPasswordTwoActivity.this, "请输入再次确认新密码", Toast.LENGTH_SHORT).show();
                        }
                    }else {
                        Toast.makeText(ForgetPasswordTwoActivity.this, "请输入新密码", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

    }

    private void submit(String pwd) {
        String url=getString(R.string.server_url) + "/v1/master/";
        RequestParams params = new RequestParams(this);
        JSONObject object=new JSONObject();
        object.put("username",name);
        object.put("code",code);
        // The body carries the MD5 hash from md5s in place of the typed password, along with the
        // phone number and code from step one.
        object.put("password",new MD5().md5s(pwd));
        params.applicationJson(object);
        HttpRequest.put(url, params, new JsonHttpRequestCallback() {
            @Override
            protected void onSuccess(JSONObject jsonObject) {
                Log.d("aaaaa", jsonObject.toJSONString());
                super.onSuccess(jsonObject);
                // Status 0 means the server rejected the reset and its msg is shown, while the
                // user stays on this screen to retry.
                if (jsonObject.getInteger("status")==0){
                    Toast.makeText(ForgetPasswordTwoActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                }else {
                    Toast.makeText(ForgetPasswordTwoActivity.this, "密码找回成功", Toast.LENGTH_SHORT).show();
                    // Posted before finish() so that ForgetPasswordOneActivity, still registered
                    // underneath, finishes as well and neither recovery step stays on the back
                    // stack.
                    EventBus.getDefault().post(new FinishEvent());
                    finish();
                    overridePendingTransition(R.anim.back_left_in, R.anim.back_right_out);
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                super.onFailure(errorCode, msg);
                Log.d("aaaaa", msg);
                Toast.makeText(ForgetPasswordTwoActivity.this, "找回密码失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Same delayed keyboard popup as step one, aimed at the first password field.
     */
    private void showSoftInput() {//弹出软件盘
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                timer.cancel();
                InputMethodManager inputManager = (InputMethodManager) pwd1.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(pwd1, 0);
            }
        }, 700);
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
        // This screen has no EventBus registration or timer, so only the HTTP tasks need removing.
        HttpTaskHandler.getInstance().removeTask(HTTP_TASK_KEY);
    }
}
