/*
 * Lists the skills recorded for the current master under the 行业认证 title. initView attaches a
 * SkillAdapter to an empty list and calls getInfo. getInfo sends a GET to /v1/master/{customer
 * id}/skill, with the id taken from Commons.getSharePreference. Each entry's nested Skill object
 * becomes a SkillBean, and the adapter is notified once after the loop.
 */
package com.zalrevex.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.finalteam.okhttpfinal.HttpRequest;
import cn.finalteam.okhttpfinal.HttpTaskHandler;
import cn.finalteam.okhttpfinal.JsonHttpRequestCallback;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zalrevex.adapter.SkillAdapter;
import com.zalrevex.bean.SkillBean;
import com.zalrevex.qjb_master.R;
import com.zalrevex.utils.Commons;
import com.zalrevex.utils.MyHttpCycleContext;

import java.util.ArrayList;
import java.util.List;

public class IndustryActivity extends AppCompatActivity implements MyHttpCycleContext{
    private Toolbar toolbar;
    private TextView title;
    private ListView skill_lv;
    private SkillAdapter adapter;
    /**
     * Shared with adapter from initView; getInfo only appends to it, so the rows from that single
     * load are all it shows.
     */
    private List<SkillBean> list=new ArrayList<>();
    protected final String HTTP_TASK_KEY = "HttpTaskKey_" + hashCode();
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.industry_rz_layout);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle("");
        title = (TextView) findViewById(R.id.title);
        title.setText("行业认证");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
                overridePendingTransition(R.anim.back_left_in, R.anim.back_right_out);

            }
        });
        initView();
    }

    private void initView() {
        adapter=new SkillAdapter(this,list);
        skill_lv= (ListView)findViewById(R.id.skill_lv);
        skill_lv.setAdapter(adapter);
        getInfo();
    }

    private void getInfo() {
        // The path is built from the stored customer id, so that id must already be saved in
        // preferences when this screen opens.
        String url=getString(R.string.server_url) + "/v1/master/"+ Commons.getSharePreference(this).getCustomer_id()+"/skill";
        HttpRequest.get(url, new JsonHttpRequestCallback() {
            @Override
            protected void onSuccess(JSONObject jsonObject) {
                Log.d("aaaaa", jsonObject.toJSONString());
                super.onSuccess(jsonObject);
                // Status 0 is a server-side error whose msg is shown, and the list stays empty.
                if (jsonObject.getInteger("status")==0){
                    Toast.makeText(IndustryActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                }else {
                    JSONArray jsonArray=jsonObject.getJSONArray("list");
                    // The null check in the loop condition turns a missing list array into zero
                    // rows rather than an exception.
                    for (int i=0;jsonArray!=null&&i<jsonArray.size();i++){
                        // Each array element wraps its fields in a Skill object, and only id, name
                        // and description are kept.
                        JSONObject jsonObject1=jsonArray.getJSONObject(i).getJSONObject("Skill");
                        SkillBean bean = new SkillBean();
                        bean.setId(jsonObject1.getString("id"));
                        bean.setName(jsonObject1.getString("name"));
                        bean.setDescription(jsonObject1.getString("description"));
                        list.add(bean);
                    }
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                super.onFailure(errorCode, msg);
                // Network or HTTP failures leave the list empty and show a generic toast.
                Toast.makeText(IndustryActivity.this, "获取信息失败", Toast.LENGTH_SHORT).show();
            }
        });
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
        // Removes the HTTP tasks filed under this activity's key once it is destroyed.
        HttpTaskHandler.getInstance().removeTask(HTTP_TASK_KEY);
    }
}
