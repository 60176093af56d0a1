/*
 * Shows the logged-in master's wallet: getInfo fetches the account from the server, writes the
 * formatted amounts into four text views and appends the account log entries to the list behind
 * LogAdapter. The detail row opens AccountDetailActivity with the account id kept from the last
 * fetch, and the withdraw button opens WithDrawActivity with the displayed available amount. After
 * a withdrawal succeeds, the WithdrawSuccessEvent handler clears the log list and fetches again.
 * onDestroy removes this instance's pending HTTP task and unregisters from EventBus.
 */
package com.zalrevex.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.finalteam.okhttpfinal.HttpRequest;
import cn.finalteam.okhttpfinal.HttpTaskHandler;
import cn.finalteam.okhttpfinal.JsonHttpRequestCallback;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zalrevex.adapter.LogAdapter;
import com.zalrevex.bean.LogBean;
import com.zalrevex.event.WithdrawSuccessEvent;
import com.zalrevex.qjb_master.R;
import com.zalrevex.utils.Commons;
import com.zalrevex.utils.MyHttpCycleContext;
import com.zalrevex.utils.TimeJudgmentUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class WalletActivity extends AppCompatActivity implements View.OnClickListener,MyHttpCycleContext {
    private Toolbar toolbar;
    private TextView title;

    /**
     * The key is unique to each instance through hashCode. getHttpTaskKey returns it, and
     * onDestroy passes it to HttpTaskHandler.removeTask.
     */
    protected final String HTTP_TASK_KEY = "HttpTaskKey_" + hashCode();
    private TextView tv_1,tv_2,tv_3,tv_4;
    private LogAdapter adapter;
    private RelativeLayout detail;
    private ListView log_lv;
    private TextView withdraw;
    /**
     * This list is shared with LogAdapter. getInfo only appends to it, so anything that fetches
     * again must clear it first, as the event handler does.
     */
    private List<LogBean> list = new ArrayList<LogBean>();
    /**
     * Stays empty until a fetch succeeds, so tapping the detail row earlier passes an empty string
     * as "account_id".
     */
    private String account_id = "";

    /**
     * Always gives two decimals and at least one integer digit, for example 12.5 gives "12.50", 3
     * gives "3.00" and 0.456 gives "0.46".
     */
    DecimalFormat    df   = new DecimalFormat("######0.00");

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wallet_layout);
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
        // Registered before initView starts the first fetch, and unregistered in onDestroy so
        // events stop reaching this activity once it is destroyed.
        EventBus.getDefault().register(this);
        initView();
    }

    private void initView() {
        tv_1 = (TextView) findViewById(R.id.tv_1);
        tv_2 = (TextView) findViewById(R.id.tv_2);
        tv_3 = (TextView) findViewById(R.id.tv_3);
        tv_4 = (TextView) findViewById(R.id.tv_4);
        detail = (RelativeLayout) findViewById(R.id.detail);
        adapter = new LogAdapter(this,list);
        log_lv = (ListView) findViewById(R.id.log_lv);
        log_lv.setAdapter(adapter);
        withdraw = (TextView) findViewById(R.id.withdraw);
        withdraw.setOnClickListener(this);
        detail.setOnClickListener(this);
        getInfo();
    }

    private void getInfo() {
        String url = getString(R.string.server_url) + "/v1/master/" +  Commons.getSharePreference(this).getCustomer_id() +
                "/account";

        HttpRequest.get(url,new JsonHttpRequestCallback() {
            @Override
            protected void onSuccess(JSONObject jsonObject) {
                Log.d("aaaaa", jsonObject.toJSONString());
                super.onSuccess(jsonObject);
                // A status of 0 is the server's failure signal, and the server's "msg" is shown
                // instead of any data.
                if (jsonObject.getInteger("status") == 0){
                    Toast.makeText(WalletActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                }else {
                    JSONObject obj = jsonObject.getJSONObject("obj");
                    if (obj.getString("enable") != null){
                        // A missing amount shows "0.00". A present one is parsed and reformatted,
                        // so "7.5" shows as "7.50".
                        tv_1.setText(""+df.format(Double.parseDouble(obj.getString("enable")))+"");
                    }else {
                        tv_1.setText("0.00");
                    }
                    if (obj.getString("month") != null){
                        tv_3.setText(""+df.format(Double.parseDouble(obj.getString("month")))+"");
                    }else {
                        tv_3.setText("0.00");
                    }
                    if (obj.getString("all") != null){
                        tv_4.setText(""+df.format(Double.parseDouble(obj.getString("all")))+"");
                    }else {
                        tv_4.setText("0.00");
                    }


                    // missing amounts count as zero
                    double enable = obj.getString("enable") != null ? Double.parseDouble(obj.getString("enable")) : 0;
                    double disable = obj.getString("disable") != null ? Double.parseDouble(obj.getString("disable")) : 0;
                    // The total on tv_2 adds the withdrawable and non-withdrawable parts, while
                    // tv_1 shows only "enable". For example, enable "10.5" and disable "4" give
                    // 14.5, shown as "14.50".
                    double wallet_money = enable+disable;

                    tv_2.setText(""+df.format(wallet_money)+"");

                    // Kept for the detail click, which forwards it to AccountDetailActivity.
                    account_id = obj.getString("id");

                    JSONArray jsonArray = obj.getJSONArray("AccountLogs");
                    // Each log entry is copied as strings into a new LogBean and appended after
                    // any entries already in the list.
                    for (int i = 0;i < jsonArray.size();i++){
                        JSONObject object = jsonArray.getJSONObject(i);
                        LogBean bean = new LogBean();
                        bean.setCreatedAt(object.getString("createdAt"));
                        bean.setType(object.getString("type"));
                        bean.setInOut(object.getString("inOut"));
                        bean.setMoney(object.getString("money"));
                        list.add(bean);
                    }

                    // The adapter is notified once, after the whole batch has been added.
                    adapter.notifyDataSetChanged();

                }

            }

            @Override
            public void onFailure(int errorCode, String msg) {
                super.onFailure(errorCode, msg);
                Toast.makeText(WalletActivity.this, "获取信息失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onClick(View view) {
        Intent intent;
        switch (view.getId()) {
            case R.id.detail:
                // isFastDoubleClick guards against a quick second tap opening the screen twice.
                if (!TimeJudgmentUtils.isFastDoubleClick()) {
                    intent = new Intent(this, AccountDetailActivity.class);
                    intent.putExtra("account_id",account_id);
                    startActivity(intent);
                    overridePendingTransition(R.anim.translate_in,R.anim.translate_out);
                }
                break;
            case R.id.withdraw:
                if (!TimeJudgmentUtils.isFastDoubleClick()) {
                    intent = new Intent(this, WithDrawActivity.class);
                    // Passes the withdrawable amount that getInfo wrote into tv_1 with two
                    // decimals, or "0.00". WithDrawActivity uses it as the upper limit for a
                    // withdrawal.
                    intent.putExtra("money",Double.parseDouble(tv_1.getText().toString().trim()));
                    startActivity(intent);
                    overridePendingTransition(R.anim.translate_in,R.anim.translate_out);
                }
                break;
        }
    }

    @Subscribe
    public void onEventMainThread(WithdrawSuccessEvent event) {
        list.clear();
        adapter.notifyDataSetChanged();
        getInfo();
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
        // Removes any request still pending for this instance's key before the activity goes away.
        HttpTaskHandler.getInstance().removeTask(HTTP_TASK_KEY);
        EventBus.getDefault().unregister(this);
    }
}
