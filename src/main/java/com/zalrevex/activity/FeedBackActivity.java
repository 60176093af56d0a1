/*
 * Collects free-text feedback and posts it to the feedback endpoint, tied to the current customer
 * id. The submit button's click handler drops clicks flagged as too fast, rejects empty text with
 * a toast and otherwise calls submit. A non-zero status thanks the user and closes the screen.
 * Status 0 shows the server's msg and a network failure shows a generic error, and both keep the
 * text in place for a resend. showSoftInput opens the keyboard on the text field 700 ms after
 * creation, and onDestroy removes requests filed under this instance's task key.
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
import com.zalrevex.utils.MyHttpCycleContext;
import com.zalrevex.utils.TimeJudgmentUtils;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 意见反馈界面
 */
public class FeedBackActivity extends AppCompatActivity implements MyHttpCycleContext {

    private Toolbar toolbar;
    private TextView title;                     //标题
    private EditText feedback_content;          //反馈内容
    private TextView feedback_buttton;              //提交按钮

    /**
     * Derived from hashCode, so each instance has its own key. getHttpTaskKey exposes it, and
     * onDestroy uses it to remove pending requests.
     */
    protected final String HTTP_TASK_KEY = "HttpTaskKey_" + hashCode();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feed_back_layout);
        toolbar = (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle("");
        title = (TextView)findViewById(R.id.title);
        title.setText("意见反馈");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
                overridePendingTransition(R.anim.back_left_in, R.anim.back_right_out);
            }
        });
        initView();
        // Called after initView because the delayed task reads feedback_content.
        showSoftInput();
    }

    /**
     * 初始化信息
     */
    private void initView() {
        feedback_content = (EditText)findViewById(R.id.feedback_content);
        feedback_buttton = (TextView)findViewById(R.id.feedback_buttton);

        feedback_buttton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!TimeJudgmentUtils.isFastDoubleClick()){
                    // The text is trimmed first, so input made only of whitespace counts as empty
                    // and nothing is sent.
                    String mContent = feedback_content.getText().toString().trim();
                    if(mContent == null || mContent.equals("")){
                        Toast.makeText(FeedBackActivity.this,"请输入反馈內容",Toast.LENGTH_SHORT).show();
                        return;
                    }
                    submit(mContent);
                }
            }
        });
    }

    
    private void submit(String content){
        String url = getString(R.string.server_url) + "/v1/feedback";
        final RequestParams params = new RequestParams(this);
        JSONObject object = new JSONObject();
        // title is always an empty string. type is the number 2, and relatId is the customer id
        // from Commons.getSharePreference.
        object.put("title","");
        object.put("content",content);
        object.put("type",2);
        object.put("relatId",Commons.getSharePreference(this).getCustomer_id());
        params.applicationJson(object);
        HttpRequest.post(url, params, new JsonHttpRequestCallback(){

            @Override
            protected void onSuccess(JSONObject jsonObject) {
                Log.d("aaaaa",jsonObject.toJSONString());
                super.onSuccess(jsonObject);
                // Status 0 means the server refused, and its msg is shown. Any other value counts
                // as success.
                if(jsonObject.getInteger("status") == 0){

                    Toast.makeText(FeedBackActivity.this,jsonObject.getString("msg"),Toast.LENGTH_SHORT).show();
                }else{
                    Toast.makeText(FeedBackActivity.this,"感谢您的反馈",Toast.LENGTH_SHORT).show();
                    FeedBackActivity.this.finish();
                    overridePendingTransition(R.anim.back_left_in, R.anim.back_right_out);
                }

            }

            @Override
            public void onFailure(int errorCode, String msg) {
                super.onFailure(errorCode, msg);
                Toast.makeText(FeedBackActivity.this,"提交失败",Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 自动弹出软键盘
     */
    private void showSoftInput(){
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Cancelling inside run makes this a one-shot timer and ends its thread after the
                // 700 ms delay.
                timer.cancel();
                InputMethodManager inputManager = (InputMethodManager) feedback_content.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(feedback_content, 0);
            }
        },700);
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
}
