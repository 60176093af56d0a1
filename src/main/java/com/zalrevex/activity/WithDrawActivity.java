/*
 * Lets the user request a withdrawal of up to the available amount passed in the "money" extra.
 * Typing keeps the submit button enabled only while the input holds more than dots. A click checks
 * the amount against the limit, then posts it as JSON to the account endpoint. On success it
 * broadcasts WithdrawSuccessEvent so the wallet screen reloads, then closes.
 */
package com.zalrevex.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.finalteam.okhttpfinal.HttpRequest;
import cn.finalteam.okhttpfinal.HttpTaskHandler;
import cn.finalteam.okhttpfinal.JsonHttpRequestCallback;
import cn.finalteam.okhttpfinal.RequestParams;

import com.alibaba.fastjson.JSONObject;
import com.zalrevex.event.WithdrawSuccessEvent;
import com.zalrevex.qjb_master.R;
import com.zalrevex.utils.Commons;
import com.zalrevex.utils.MyHttpCycleContext;
import com.zalrevex.utils.TimeJudgmentUtils;

import org.greenrobot.eventbus.EventBus;

public class WithDrawActivity extends AppCompatActivity implements TextWatcher,MyHttpCycleContext{
    private Toolbar toolbar;
    private TextView title;
    protected final String HTTP_TASK_KEY = "HttpTaskKey_" + hashCode();
    private TextView tv_1;
    private EditText amount;
    private TextView withdraw;

    /**
     * The upper limit for a withdrawal. It is 0.0 when the extra is missing.
     */
    private Double money = 0.0;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.withdraw_layout);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        //隐藏toolbar自带title用自定义title
        setTitle("");
        title = (TextView) findViewById(R.id.title);
        title.setText("钱包");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
                overridePendingTransition(R.anim.back_left_in,R.anim.back_right_out);
            }
        });
        money = getIntent().getDoubleExtra("money",0.0);
        initView();
    }

    private void initView() {
        tv_1 = (TextView) findViewById(R.id.tv_1);
        // Shown with Double's default formatting plus the currency suffix, so 12.5 shows as
        // "12.5元", not "12.50".
        tv_1.setText(money+"元");
        amount = (EditText) findViewById(R.id.amount);
        withdraw = (TextView) findViewById(R.id.withdraw);
        amount.addTextChangedListener(this);
        withdraw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!TimeJudgmentUtils.isFastDoubleClick()) {
                    String withdraw_money = amount.getText().toString().trim();
                    // Only an amount strictly above the limit is refused. With a limit of 40,
                    // entering 50 gives a difference of 10 and shows the toast, while entering
                    // exactly 40 submits.
                    if (Double.parseDouble(withdraw_money)-money>0){
                        Toast.makeText(WithDrawActivity.this, "提现金额超出可提现金额", Toast.LENGTH_SHORT).show();
                    }else {
                        // The trimmed text is sent as typed, not reformatted, so "12.345" goes to
                        // the server unchanged.
                        submit(withdraw_money);
                    }
                }
            }
        });
    }

    private void submit(String money) {
        String url = getString(R.string.server_url) + "/v1/master/" +  Commons.getSharePreference(WithDrawActivity.this).getCustomer_id() +
                "/account";
        // The JSON object becomes the request body through applicationJson, with the amount as a
        // string under "money".
        RequestParams params = new RequestParams(WithDrawActivity.this);
        JSONObject json = new JSONObject();
        json.put("money",money);
        params.applicationJson(json);
        //请求网络
        HttpRequest.post(url,params,new JsonHttpRequestCallback() {
            @Override
            protected void onSuccess(JSONObject jsonObject) {
                Log.d("aaaaa", jsonObject.toJSONString());
                super.onSuccess(jsonObject);
                if (jsonObject.getInteger("status") == 0){
                    Toast.makeText(WithDrawActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                }else {
                    // The event is posted before finish, so the wallet screen clears its log and
                    // fetches again while this screen closes.
                    EventBus.getDefault().post(new WithdrawSuccessEvent());
                    finish();
                    overridePendingTransition(R.anim.back_left_in,R.anim.back_right_out);
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                super.onFailure(errorCode, msg);
                Toast.makeText(WithDrawActivity.this, "提现失败", Toast.LENGTH_SHORT).show();
            }
        });
    }


    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        // Dots and surrounding spaces are ignored when deciding. "" or "." disables the button,
        // while "0" or "5." enables it.
        if (!amount.getText().toString().trim().replace(".", "").equals("")) {
            withdraw.setEnabled(true);
        } else {
            withdraw.setEnabled(false);
        }
    }

    @Override
    public void afterTextChanged(Editable editable) {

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
        // Removes any withdrawal request still pending for this instance's key.
        HttpTaskHandler.getInstance().removeTask(HTTP_TASK_KEY);
    }
}
