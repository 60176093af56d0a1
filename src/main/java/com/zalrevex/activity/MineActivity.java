/*
 * Runs the "mine" profile screen. When a user is logged in it loads that user's record from the
 * server and fills in the avatar, name, level and two balances; otherwise the name text stays
 * clickable and opens LoginActivity. The orders, wallet and authentication rows send a logged-out
 * user to LoginActivity instead, and the settings row always opens. EventBus events keep the
 * screen current: a login, withdrawal or user-info refresh event reloads the info, and a logout
 * event restores the defaults. Transitions are run through getParent(), so the screen expects to
 * be hosted inside another activity.
 */
package com.zalrevex.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.finalteam.okhttpfinal.HttpRequest;
import cn.finalteam.okhttpfinal.HttpTaskHandler;
import cn.finalteam.okhttpfinal.JsonHttpRequestCallback;

import com.alibaba.fastjson.JSONObject;
import com.facebook.drawee.view.SimpleDraweeView;
import com.zalrevex.event.LoginEvent;
import com.zalrevex.event.LogoutEvent;
import com.zalrevex.event.UserInfoRefreshEvent;
import com.zalrevex.event.WithdrawSuccessEvent;
import com.zalrevex.qjb_master.R;
import com.zalrevex.utils.Commons;
import com.zalrevex.utils.MyHttpCycleContext;
import com.zalrevex.utils.TimeJudgmentUtils;

import java.text.DecimalFormat;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class MineActivity extends AppCompatActivity implements View.OnClickListener,MyHttpCycleContext {
    /**
     * Unique per instance; getHttpTaskKey returns it and onDestroy removes the HTTP tasks filed
     * under it.
     */
    protected final String HTTP_TASK_KEY = "HttpTaskKey_" + hashCode();

    private SimpleDraweeView my_image_view;
    private TextView topTitle,login,tips,level,money_1,money_2;

    private LinearLayout ll_1,ll_2,ll_3,ll_4;

    /**
     * Time of the last back press that showed the exit hint; it starts at 0, so the first press
     * always shows the hint.
     */
    private long mExitTime;
    /**
     * Holds the certification flag from the last info load. It is cleared on logout and passed to
     * AuthenticationActivity, so it is "" until getInfo succeeds.
     */
    private String isCertification = "";

    /**
     * Always prints two decimals and at least one integer digit, e.g. 12.5 becomes "12.50" and
     * 3.456 becomes "3.46".
     */
    DecimalFormat df=new DecimalFormat("######0.00");

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mine_layout);

        topTitle = (TextView)findViewById(R.id.topTitle);
        topTitle.setText("我的");

        EventBus.getDefault().register(this);
        initView();
    }

    private void initView(){
        my_image_view = (SimpleDraweeView)findViewById(R.id.my_image_view);
        login = (TextView)findViewById(R.id.login);
        tips = (TextView)findViewById(R.id.tips);
        level = (TextView)findViewById(R.id.level);
        money_1 = (TextView)findViewById(R.id.money_1);
        money_2 = (TextView)findViewById(R.id.money_2);

        ll_1 = (LinearLayout)findViewById(R.id.ll_1);
        ll_2 = (LinearLayout)findViewById(R.id.ll_2);
        ll_3 = (LinearLayout)findViewById(R.id.ll_3);
        ll_4 = (LinearLayout)findViewById(R.id.ll_4);
        ll_1.setOnClickListener(this);
        ll_2.setOnClickListener(this);
        ll_3.setOnClickListener(this);
        ll_4.setOnClickListener(this);
        login.setOnClickListener(this);
        // The name text only opens the login screen while logged out. Once logged in, it shows the
        // user's name and the info is fetched.
        if(Commons.isLogin(this)){
            login.setClickable(false);
            getInfo();
        }else{
            login.setClickable(true);
        }
    }

    /**
     * The back key needs two presses within 2000 ms to close. For example, a press at t=5000 shows
     * the hint and records 5000, and a second press at t=6200 (1200 ms later) finishes. Returning
     * true consumes the key, so the default back handling never runs.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (System.currentTimeMillis() - mExitTime > 2000) {
                Toast.makeText(this, "再按一次退出巧匠帮", Toast.LENGTH_SHORT).show();
                mExitTime = System.currentTimeMillis();
            } else {
                finish();
            }
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onClick(View view) {
        Intent intent;
        switch (view.getId()){
            case R.id.ll_1:
                if(!TimeJudgmentUtils.isFastDoubleClick()) {
                    if(Commons.isLogin(this)) {
                        intent = new Intent(this, MineOrderActivity.class);
                        startActivity(intent);
                        // The transition is set on the parent activity, because that is the one
                        // drawn when this screen is a hosted child.
                        getParent().overridePendingTransition(R.anim.translate_in, R.anim.translate_out);
                    }else{
                        intent = new Intent(this, LoginActivity.class);
                        startActivity(intent);
                        getParent().overridePendingTransition(R.anim.translate_in, R.anim.translate_out);
                    }
                }
                break;
            case R.id.ll_2:
                if(!TimeJudgmentUtils.isFastDoubleClick()) {
                    if(Commons.isLogin(this)) {
                        intent = new Intent(this, WalletActivity.class);
                        startActivity(intent);
                        getParent().overridePendingTransition(R.anim.translate_in, R.anim.translate_out);
                    }else{
                        intent = new Intent(this, LoginActivity.class);
                        startActivity(intent);
                        getParent().overridePendingTransition(R.anim.translate_in, R.anim.translate_out);
                    }
                }
                break;
            case R.id.ll_3:
                if(!TimeJudgmentUtils.isFastDoubleClick()) {
                    if(Commons.isLogin(this)) {
                        intent = new Intent(this, AuthenticationActivity.class);
                        // Passes the certification flag as last loaded; it may be "" if getInfo
                        // has not yet succeeded.
                        intent.putExtra("isCertification",isCertification);
                        startActivity(intent);
                        getParent().overridePendingTransition(R.anim.translate_in, R.anim.translate_out);
                    }else{
                        intent = new Intent(this, LoginActivity.class);
                        startActivity(intent);
                        getParent().overridePendingTransition(R.anim.translate_in, R.anim.translate_out);
                    }
                }
                break;
            case R.id.ll_4:
                if(!TimeJudgmentUtils.isFastDoubleClick()) {
                    intent = new Intent(this, SettingActivity.class);
                    startActivity(intent);
                    getParent().overridePendingTransition(R.anim.translate_in, R.anim.translate_out);
                }
                break;
            case R.id.login:
                if(!TimeJudgmentUtils.isFastDoubleClick()) {
                    intent = new Intent(this, LoginActivity.class);
                    startActivity(intent);
                    getParent().overridePendingTransition(R.anim.translate_in, R.anim.translate_out);
                }
                break;
        }
    }

    /**
     * Builds the URL from the customer id saved at login, so it needs a logged-in user.
     */
    private void getInfo(){
        //获取师傅信息
        String url = getString(R.string.server_url) + "/v1/master/"+ Commons.getSharePreference(this).getCustomer_id();
        HttpRequest.get(url, new JsonHttpRequestCallback() {

            @Override
            protected void onSuccess(JSONObject jsonObject) {
                Log.d("aaaaa", jsonObject.toJSONString());
                super.onSuccess(jsonObject);
                int status = jsonObject.getInteger("status");
                // A status of 0 shows the server's "msg" and leaves the views unchanged; any other
                // status fills them from "obj".
                if(status == 0){
                    Toast.makeText(MineActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                }else{
                    JSONObject obj = jsonObject.getJSONObject("obj");
                    // The image is only replaced when "img" is non-empty, so otherwise the
                    // layout's default avatar stays.
                    if(obj.getString("img") != null && !obj.getString("img").equals("")) {
                        Uri uri = Uri.parse(obj.getString("img"));
                        my_image_view.setImageURI(uri);
                    }
                    // Shows the real name when there is one and falls back to the username when it
                    // is "".
                    if(obj.getString("realName").equals("")){
                        login.setText(obj.getString("username"));
                    }else{
                        login.setText(obj.getString("realName"));
                    }
                    tips.setText("海量订单等你来");
                    isCertification = obj.getString("isCertification");
                    level.setText("等级：LV"+obj.getString("level"));
                    // money_1 shows "all", and money_2 shows the sum of "enable" and "disable".
                    // For example, "10.5" and "2" give 12.5, shown as "12.50". A missing or
                    // non-numeric value makes parseDouble throw.
                    JSONObject account = obj.getJSONObject("Account");
                    money_1.setText(""+df.format(Double.parseDouble(account.getString("all"))));
                    money_2.setText(""+df.format(Double.parseDouble(account.getString("enable"))+ Double.parseDouble(account.getString("disable"))));
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                super.onFailure(errorCode, msg);
                Toast.makeText(MineActivity.this, "获取信息失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * A login anywhere stops the name text from opening login again and loads the new user's info.
     */
    @Subscribe
    public void onEventMainThread(LoginEvent event) {
        login.setClickable(false);
        getInfo();
    }

    @Subscribe
    public void onEventMainThread(WithdrawSuccessEvent event) {
        getInfo();
    }

    @Subscribe
    public void onEventMainThread(UserInfoRefreshEvent event) {
        getInfo();
    }

    /**
     * Restores the logged-out defaults shown before any login and makes the name text clickable
     * again.
     */
    @Subscribe
    public void onEventMainThread(LogoutEvent event) {
        login.setText("点击登录");
        tips.setText("登录后享受海量订单");
        level.setText("等级：LV0");
        money_1.setText("0.00");
        money_2.setText("0.00");
        Uri uri = Uri.parse("res://"+getPackageName() + "/" + R.mipmap.head_default);
        my_image_view.setImageURI(uri);
        isCertification="";
        login.setClickable(true);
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
        // Drops this instance's pending HTTP tasks and its EventBus subscription, so no reload
        // runs against destroyed views.
        super.onDestroy();
        HttpTaskHandler.getInstance().removeTask(HTTP_TASK_KEY);

        EventBus.getDefault().unregister(this);
    }

}
