/*
 * Shows one order, fetched by the id the starting Intent carries under "id", and lets the user
 * take it with a PUT to the same URL. onCreate reads the id before initView, and initView ends by
 * calling getInfo, so the GET fires once per creation with that id. The take button shows only
 * when the fetched status is "2". After a successful take the screen posts OrderRefreshEvent and
 * closes. The PUT's RequestParams get this activity as a MyHttpCycleContext, whose key onDestroy
 * later passes to HttpTaskHandler.removeTask.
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
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import cn.finalteam.okhttpfinal.HttpRequest;
import cn.finalteam.okhttpfinal.HttpTaskHandler;
import cn.finalteam.okhttpfinal.JsonHttpRequestCallback;
import cn.finalteam.okhttpfinal.RequestParams;

import com.alibaba.fastjson.JSONObject;
import com.zalrevex.adapter.OrderAdapter;
import com.zalrevex.event.OrderRefreshEvent;
import com.zalrevex.qjb_master.R;
import com.zalrevex.utils.Commons;
import com.zalrevex.utils.MyHttpCycleContext;
import com.zalrevex.utils.TimeJudgmentUtils;

import org.greenrobot.eventbus.EventBus;

/**
 * 订单详情: an order waiting to be taken can be taken here.
 */
public class OrderDetailActivity extends AppCompatActivity implements MyHttpCycleContext {
    /**
     * Built from this instance's hashCode, so each activity instance has its own key.
     * getHttpTaskKey reports it and onDestroy hands it to removeTask.
     */
    protected final String HTTP_TASK_KEY = "HttpTaskKey_" + hashCode();

    private Toolbar toolbar;
    private TextView title, type_name, name, price, introduction, status;
    private Button take;

    /**
     * The order id from the Intent extra "id", appended to both URLs, e.g. "/v1/order/" + "57". If
     * the extra is absent, getStringExtra gives null and the URLs end in "null".
     */
    private String id;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_detail_layout);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Blanks the toolbar's own title, so the heading shows only in the layout's title
        // TextView.
        setTitle("");
        title = (TextView) findViewById(R.id.title);
        title.setText("订单详情");
        // The back arrow acts like the back key, then swaps in the back-slide exit animation that
        // the other screens also use.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
                overridePendingTransition(R.anim.back_left_in, R.anim.back_right_out);
            }
        });
        id = getIntent().getStringExtra("id");
        // Must follow setContentView and the id read, since initView finds the views and ends with
        // getInfo, which builds its URL from id.
        initView();
    }

    private void initView() {
        type_name = (TextView) findViewById(R.id.type_name);
        name = (TextView) findViewById(R.id.name);
        price = (TextView) findViewById(R.id.price);
        introduction = (TextView) findViewById(R.id.introduction);
        status = (TextView) findViewById(R.id.status);
        take = (Button) findViewById(R.id.take);
        take.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks that TimeJudgmentUtils.isFastDoubleClick flags are dropped with no
                // request.
                if (!TimeJudgmentUtils.isFastDoubleClick()) {
                    // When Commons.isLogin is false, LoginActivity opens instead and no take is
                    // sent; the button must be tapped again afterwards.
                    if (Commons.isLogin(OrderDetailActivity.this)) {
                        takeOrder();
                    } else {
                        startActivity(new Intent(OrderDetailActivity.this, LoginActivity.class));
                        overridePendingTransition(R.anim.translate_in, R.anim.translate_out);
                    }
                }
            }
        });
        // Called last so every view it fills has already been found.
        getInfo();
    }

    private void getInfo() {
        // GET <server_url>/v1/order/<id>, where the base comes from the server_url string
        // resource.
        String url = getString(R.string.server_url) + "/v1/order/" + id;
        HttpRequest.get(url, new JsonHttpRequestCallback() {
            @Override
            protected void onSuccess(JSONObject jsonObject) {
                Log.d("aaaaa", jsonObject.toJSONString());
                super.onSuccess(jsonObject);
                // A reply "status" of 0 means refused, and its "msg" is shown as is. Any other
                // value is treated as success and the views are filled from "obj".
                if (jsonObject.getInteger("status") == 0) {
                    Toast.makeText(OrderDetailActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                } else {
                    // Reads obj.Service.ServiceType.name, obj.Service.name and price, obj.remark
                    // and obj.status. Here remark fills the introduction line, where the list row
                    // uses the service's introduction.
                    JSONObject obj = jsonObject.getJSONObject("obj");
                    JSONObject service = obj.getJSONObject("Service");
                    type_name.setText(service.getJSONObject("ServiceType").getString("name"));
                    name.setText(service.getString("name"));
                    price.setText("¥" + service.getString("price"));
                    introduction.setText(obj.getString("remark"));
                    status.setText(OrderAdapter.statusName(obj.getString("status")));
                    // Only status "2" shows the take button. Any other status, e.g. "3", sets it
                    // to GONE, so it takes no space.
                    take.setVisibility("2".equals(obj.getString("status")) ? View.VISIBLE : View.GONE);
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                super.onFailure(errorCode, msg);
                // A fixed toast; errorCode and msg go only to the superclass.
                Toast.makeText(OrderDetailActivity.this, "获取信息失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void takeOrder() {
        String url = getString(R.string.server_url) + "/v1/order/" + id;
        RequestParams params = new RequestParams(this);
        JSONObject object = new JSONObject();
        // The body is {"masterId": <customer id from Commons.getSharePreference>}, sent as
        // application/json by PUT to the same URL the GET used.
        object.put("masterId", Commons.getSharePreference(this).getCustomer_id());
        params.applicationJson(object);
        HttpRequest.put(url, params, new JsonHttpRequestCallback() {
            @Override
            protected void onSuccess(JSONObject jsonObject) {
                Log.d("aaaaa", jsonObject.toJSONString());
                super.onSuccess(jsonObject);
                // Same status convention as getInfo: 0 shows the server's msg, and the screen
                // stays open.
                if (jsonObject.getInteger("status") == 0) {
                    Toast.makeText(OrderDetailActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(OrderDetailActivity.this, "抢单成功", Toast.LENGTH_SHORT).show();
                    // Posted before finish, so any subscriber to OrderRefreshEvent can reload
                    // before the user is back on it.
                    EventBus.getDefault().post(new OrderRefreshEvent());
                    finish();
                    // Right after finish, so the closing plays the back-slide animations.
                    overridePendingTransition(R.anim.back_left_in, R.anim.back_right_out);
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                super.onFailure(errorCode, msg);
                Toast.makeText(OrderDetailActivity.this, "抢单失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public String getHttpTaskKey() {
        return HTTP_TASK_KEY;
    }

    @Override
    public Context getContext() {
        // The activity itself is the Context that RequestParams receives.
        return this;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Hands HTTP_TASK_KEY, the same key getHttpTaskKey reports for the PUT, to
        // HttpTaskHandler.removeTask as the screen goes.
        HttpTaskHandler.getInstance().removeTask(HTTP_TASK_KEY);
    }
}
