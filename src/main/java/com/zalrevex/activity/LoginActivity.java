/*
 * Runs the login screen. It checks that the phone and password fields are filled in, then posts
 * the credentials as JSON to the session endpoint. On success it saves the returned user fields in
 * the "user" shared preferences, posts a LoginEvent and closes. The activity registers with
 * EventBus in onCreate and unregisters in onDestroy, where it also drops the HTTP tasks filed
 * under its task key. Because it subscribes to LoginEvent itself, any login event, its own
 * included, finishes it.
 */
package com.zalrevex.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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
import com.zalrevex.event.LoginEvent;
import com.zalrevex.qjb_master.R;
import com.zalrevex.utils.Commons;
import com.zalrevex.utils.MD5;
import com.zalrevex.utils.MyHttpCycleContext;
import com.zalrevex.utils.TimeJudgmentUtils;

import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class LoginActivity extends AppCompatActivity implements View.OnClickListener,MyHttpCycleContext{

    /**
     * Built from this instance's hash code, so each activity instance has its own key;
     * getHttpTaskKey hands it to the HTTP library and onDestroy uses it to remove this screen's
     * tasks.
     */
    protected final String HTTP_TASK_KEY = "HttpTaskKey_" + hashCode();

    private Toolbar toolbar;
    private TextView title,register,findPwd;
    private EditText phone,password;

    private Button login;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_layout);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle("");
        title = (TextView)findViewById(R.id.title);
        title.setText("登录");
        // The toolbar's back arrow acts like the system back key, but plays the reverse slide
        // animation.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
                overridePendingTransition(R.anim.back_left_in, R.anim.back_right_out);
            }
        });

        // Registered before any request can post a LoginEvent, and paired with the unregister in
        // onDestroy.
        EventBus.getDefault().register(this);
        initView();
        showSoftInput();
    }

    private void initView(){
        register = (TextView)findViewById(R.id.register);
        register.setVisibility(View.VISIBLE);

        phone = (EditText)findViewById(R.id.phone);
        password = (EditText)findViewById(R.id.password);

        findPwd = (TextView)findViewById(R.id.findPwd);

        login = (Button)findViewById(R.id.login);

        register.setOnClickListener(this);
        login.setOnClickListener(this);
        findPwd.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        Intent intent;
        switch (view.getId()) {
            case R.id.register:
                // Each button skips its action when the utility reports a rapid repeat tap, so one
                // quick double tap opens only one screen or sends only one request.
                if (!TimeJudgmentUtils.isFastDoubleClick()) {
                    intent = new Intent(this, RegisterActivity.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.translate_in, R.anim.translate_out);
                }
                break;
            case R.id.login:
                if (!TimeJudgmentUtils.isFastDoubleClick()) {
                    String username=phone.getText().toString().trim();
                    String pass_word = password.getText().toString().trim();

                    // Both values are trimmed first, so a field holding only spaces counts as
                    // empty. The phone is checked before the password, so at most one toast
                    // appears per tap.
                    if (username == null || username.equals("")) {
                        Toast.makeText(LoginActivity.this, "请输入手机号", Toast.LENGTH_SHORT).show();
                    } else {
                        if (pass_word == null || pass_word.equals("")) {
                            Toast.makeText(LoginActivity.this, "请输入密码", Toast.LENGTH_SHORT).show();
                        } else {
                            submit(username, pass_word);
                        }
                    }
                }
                break;

            case R.id.findPwd:
                if (!TimeJudgmentUtils.isFastDoubleClick()) {
                    intent = new Intent(LoginActivity.this, ForgetPasswordOneActivity.class);

                    startActivity(intent);
                    overridePendingTransition(R.anim.translate_in, R.anim.translate_out);
                }
                break;
        }
    }

    /**
     * Builds the JSON body from the username, the MD5 hash of the password rather than the plain
     * text, the token from Commons and a fixed deviceType of "1". The activity itself goes to
     * RequestParams as the request's context.
     */
    private void submit(String username, final String pass_word) {
        //登录接口
        String url = getString(R.string.server_url) + "/v1/master/session";
        RequestParams params = new RequestParams(this);
        JSONObject object = new JSONObject();
        object.put("username", username);
        object.put("password", new MD5().md5s(pass_word));
        object.put("token", Commons.getToken(this));
        object.put("deviceType", "1");
        params.applicationJson(object);
        HttpRequest.post(url, params, new JsonHttpRequestCallback() {

            @Override
            protected void onSuccess(JSONObject jsonObject) {
                Log.d("aaaaa", jsonObject.toJSONString());
                super.onSuccess(jsonObject);
                // A status of 0 means the server refused and "msg" holds its reason; any other
                // status is treated as success and the "obj" user record is read.
                int status = jsonObject.getInteger("status");
                if (status == 0) {
                    Toast.makeText(LoginActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                } else {
                    JSONObject obj = jsonObject.getJSONObject("obj");
                    // The stored password is the same MD5 hash that was sent. commit writes
                    // synchronously before LoginEvent is posted, so handlers of that event read
                    // the new user.
                    SharedPreferences mySharedPreferences = getSharedPreferences("user", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = mySharedPreferences.edit();
                    editor.putString("customer_id", obj.getString("id"));
                    editor.putString("username",obj.getString("username"));
                    editor.putString("password", new MD5().md5s(pass_word));
                    editor.putString("isCertification", obj.getString("isCertification"));
                    editor.commit();

                    EventBus.getDefault().post(new LoginEvent());
                    finish();
                    overridePendingTransition(R.anim.back_left_in,R.anim.back_right_out);
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                super.onFailure(errorCode, msg);
                // Transport or HTTP errors get one generic message, whatever the error code.
                Toast.makeText(LoginActivity.this, "登录失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Opens the keyboard on the phone field after 700 ms. The task runs once on the timer's own
     * thread and cancels the timer first, so that thread ends after this single run.
     */
    private void showSoftInput() {
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            public void run() {
                timer.cancel();
                InputMethodManager inputManager = (InputMethodManager) phone.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(phone, 0);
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

    /**
     * Closes this screen on any LoginEvent, including the one submit posts just before it calls
     * finish.
     */
    @Subscribe
    public void onEventMainThread(LoginEvent event) {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        HttpTaskHandler.getInstance().removeTask(HTTP_TASK_KEY);
        EventBus.getDefault().unregister(this);
    }
}
