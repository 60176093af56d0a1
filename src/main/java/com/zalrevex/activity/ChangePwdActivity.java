/*
 * Validates an old password and a new password entered twice, then sends both as MD5 digests in a
 * PUT to the current user's master record. changePwd runs one if/else chain, so only the first
 * failing check is reported and nothing is sent until every check passes. On a non-zero status the
 * new digest is saved under "password" in the "user" preferences and the screen closes. hasChinese
 * supports the validation. showSoftInput raises the keyboard on the first field shortly after
 * creation, and onDestroy removes requests filed under this instance's task key.
 */
package com.zalrevex.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.finalteam.okhttpfinal.HttpRequest;
import cn.finalteam.okhttpfinal.HttpTaskHandler;
import cn.finalteam.okhttpfinal.JsonHttpRequestCallback;
import cn.finalteam.okhttpfinal.RequestParams;

import com.alibaba.fastjson.JSONObject;
import com.zalrevex.qjb_master.R;
import com.zalrevex.utils.Commons;
import com.zalrevex.utils.MD5;
import com.zalrevex.utils.MyHttpCycleContext;
import com.zalrevex.utils.StringUtil;
import com.zalrevex.utils.TimeJudgmentUtils;

import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 修改密码界面
 */
public class ChangePwdActivity extends AppCompatActivity implements MyHttpCycleContext{
    private Toolbar toolbar;
    private TextView title;
    private EditText password_original;
    private EditText  password_new;
    private EditText password_new_again;
    private TextView password_success;

    /**
     * Unique per instance through hashCode. getHttpTaskKey returns it, and onDestroy uses it to
     * remove this screen's pending requests.
     */
    protected final String HTTP_TASK_KEY = "HttpTaskKey_" + hashCode();
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.change_pwd_layout);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle("");
        title = (TextView)findViewById(R.id.title);
        title.setText("修改密码");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
                overridePendingTransition(R.anim.back_left_in, R.anim.back_right_out);
            }
        });
        initView();
        // Runs after initView because the delayed task reads password_original.
        showSoftInput();
    }

    /**
     * 初始化信息
     */
    private void initView() {
        password_original = (EditText)findViewById(R.id.password_original);
        password_new = (EditText)findViewById(R.id.password_new);
        password_new_again = (EditText)findViewById(R.id.password_new_again);
        password_success = (TextView) findViewById(R.id.password_success);

        password_success.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!TimeJudgmentUtils.isFastDoubleClick()){
                    changePwd();
                }
            }
        });
    }

    /**
     * 修改密码
     */
    private void changePwd() {
        final String original_password = password_original.getText().toString().trim();
        String new_password_again = password_new_again.getText().toString().trim();
        // The checks run in this order: empty and length for each of the three fields, then
        // equality, then the character rules. A length below 6 is rejected, so exactly 6 passes.
        if(original_password.equals("")){
            Toast.makeText(ChangePwdActivity.this, "请输入原始密码", Toast.LENGTH_SHORT).show();
        }else if (StringUtil.getStringLengthIncludeChinese(original_password) < 6) {
            Toast.makeText(ChangePwdActivity.this, "原始密码必须大于6位", Toast.LENGTH_SHORT).show();
        }else if(password_new.getText().toString().trim().equals("")){
            Toast.makeText(ChangePwdActivity.this, "请输入新密码", Toast.LENGTH_SHORT).show();
        }else if (StringUtil.getStringLengthIncludeChinese(password_new.getText().toString().trim()) < 6) {
            Toast.makeText(ChangePwdActivity.this, "新密码必须大于6位", Toast.LENGTH_SHORT).show();
        }else if(new_password_again.equals("")){
            Toast.makeText(ChangePwdActivity.this, "请输入重复密码", Toast.LENGTH_SHORT).show();
        }else if (StringUtil.getStringLengthIncludeChinese(password_new_again.getText().toString().trim()) < 6) {
            Toast.makeText(ChangePwdActivity.this, "重复密码必须大于6位", Toast.LENGTH_SHORT).show();
        }else if(!password_new.getText().toString().trim().equals(password_new_again.getText().toString().trim())){
            Toast.makeText(ChangePwdActivity.this,"两次密码输入不一致",Toast.LENGTH_SHORT).show();
            // A mismatch clears only the repeat field and keeps the new password for the user to
            // retype against.
            password_new_again.setText("");
        }else if(hasChinese(new_password_again.trim()) || hasChinese(original_password.trim())){
            Toast.makeText(ChangePwdActivity.this,"密码输入不能为中文",Toast.LENGTH_SHORT).show();
        }else if(StringUtil.hasString(new_password_again)){
            Toast.makeText(ChangePwdActivity.this,"密码不能含有特殊字符",Toast.LENGTH_SHORT).show();
        }else if (!StringUtil.isNumbersAndLetters(new_password_again)){
            Toast.makeText(ChangePwdActivity.this,"密码为字母数字组合",Toast.LENGTH_SHORT).show();
        }else{
            String url = getString(R.string.server_url) + "/v1/master/"+Commons.getSharePreference(this).getCustomer_id();
            // The confirmed value is copied into a final local so the anonymous callback can hash
            // and store it.
            final String new_password =new_password_again;
            RequestParams params = new RequestParams(this);
            final JSONObject object= new JSONObject();
            // The request body holds only the two MD5 digests, not the plain-text passwords.
            object.put("oldPassword", new MD5().md5s(original_password));
            object.put("password",new MD5().md5s(new_password));
            params.applicationJson(object);
            HttpRequest.put(url, params, new JsonHttpRequestCallback(){

                @Override
                protected void onSuccess(JSONObject jsonObject) {
                    super.onSuccess(jsonObject);
                    Log.d("aa", "success:" + jsonObject.toString());
                    // Status 0 shows the server's msg and keeps the screen open; any other status
                    // counts as success.
                    if(jsonObject.getInteger("status") == 0){
                        Toast.makeText(ChangePwdActivity.this,jsonObject.getString("msg"),Toast.LENGTH_SHORT).show();
                    }else{
                        SharedPreferences preferences = getSharedPreferences("user",MODE_PRIVATE);
                        SharedPreferences.Editor editor = preferences.edit();
                        // The stored value is the digest, the same value sent to the server, not
                        // the plain password.
                        editor.putString("password", new MD5().md5s(new_password));
                        editor.commit();
                        Toast.makeText(ChangePwdActivity.this,"密码修改成功",Toast.LENGTH_SHORT).show();
                        ChangePwdActivity.this.finish();
                        overridePendingTransition(R.anim.back_left_in, R.anim.back_right_out);
                    }
                }

                @Override
                public void onFailure(int errorCode, String msg) {
                    super.onFailure(errorCode, msg);
                    Toast.makeText(ChangePwdActivity.this,"密码修改失败",Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * 判断是否含有汉字
     */
    public static boolean hasChinese(String source) {
        // A possessive star over characters in U+4E00 to U+9FA5, the main CJK ideograph block. It
        // can match an empty string at any position, which is why the loop checks each match.
        String reg_charset = ""
                + "([\\u4E00-\\u9FA5]*+)";
        Pattern p = Pattern.compile(reg_charset);
        Matcher m = p.matcher(source);

        boolean hasChinese = false;
        // find walks the input and returns empty matches at positions that hold no CJK character,
        // so any non-empty group means at least one is present. For example, "ab中" gives empty
        // matches at 0 and 1 and then "中" at 2, so the result is true. "abc" gives only empty
        // matches and returns false.
        while (m.find()){//find中文字符
            if (!"".equals(m.group(1))){
                hasChinese = true;
            }
        }
        return hasChinese;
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
        HttpTaskHandler.getInstance().removeTask(HTTP_TASK_KEY);
    }


    /**
     * 自动弹出输入法
     */
    private void showSoftInput(){
        // The timer fires once after 700 ms on its own thread. Cancelling it inside run ends the
        // timer so its thread does not stay alive.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                timer.cancel();
                InputMethodManager inputManager = (InputMethodManager) password_original.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(password_original, 0);
            }
        },700);
    }

}
