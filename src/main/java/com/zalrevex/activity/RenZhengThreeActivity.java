/*
 * Shows a read-only real-name verification result. On creation it fetches the master record for
 * the stored customer id and fills in the name and a masked ID number. The toolbar navigation and
 * the back button both call onBackPressed; only the toolbar also plays the slide-back animation.
 * onDestroy removes the HTTP tasks registered under this activity's key.
 */
package com.zalrevex.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import cn.finalteam.okhttpfinal.HttpRequest;
import cn.finalteam.okhttpfinal.HttpTaskHandler;
import cn.finalteam.okhttpfinal.JsonHttpRequestCallback;

import com.alibaba.fastjson.JSONObject;
import com.zalrevex.qjb_master.R;
import com.zalrevex.utils.Commons;
import com.zalrevex.utils.MyHttpCycleContext;

public class RenZhengThreeActivity extends AppCompatActivity implements MyHttpCycleContext {
    private Toolbar toolbar;
    private TextView title;

    private TextView tv_1,tv_2;

    private Button back;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.renzheng_3);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle("");

        title = (TextView) findViewById(R.id.title);
        title.setText("实名认证");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
                overridePendingTransition(R.anim.back_left_in, R.anim.back_right_out);
            }
        });

        tv_1 = (TextView)findViewById(R.id.tv_1);
        tv_2 = (TextView)findViewById(R.id.tv_2);

        back = (Button)findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });


        getInfo();
    }

    private void getInfo(){
        // The URL is /v1/master/ followed by the customer id read through
        // Commons.getSharePreference.
        String url = getString(R.string.server_url) + "/v1/master/"+Commons.getSharePreference(this).getCustomer_id();
        HttpRequest.get(url, new JsonHttpRequestCallback() {
            @Override
            protected void onSuccess(JSONObject jsonObject) {
                super.onSuccess(jsonObject);
                // Status 0 carries an error msg to show. Any other status means obj holds the
                // record with realName and identityCard.
                if(jsonObject.getInteger("status")==0){
                    Toast.makeText(RenZhengThreeActivity.this,jsonObject.getString("msg"),Toast.LENGTH_SHORT).show();
                }else{
                    JSONObject obj = jsonObject.getJSONObject("obj");
                    tv_1.setText(obj.getString("realName"));

                    // Only 18-character ID numbers are masked and shown; any other length leaves
                    // tv_2 as it was. The first 6 characters are kept, eight stars are added, and
                    // characters from index 14 on follow, so 110101199001011234 becomes
                    // 110101********1234.
                    if(obj.getString("identityCard").length()==18){
                        String card_no = obj.getString("identityCard").substring(0,6)+"********"+obj.getString("identityCard").substring(14,obj.getString("identityCard").length());
                        tv_2.setText(card_no);
                    }
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                super.onFailure(errorCode, msg);
                Toast.makeText(RenZhengThreeActivity.this,"获取信息失败",Toast.LENGTH_SHORT).show();
            }
        });
    }


    /**
     * Per-instance key from hashCode. getHttpTaskKey returns it, and onDestroy uses it to drop
     * this screen's requests.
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
        HttpTaskHandler.getInstance().removeTask(HTTP_TASK_KEY);
    }
}
