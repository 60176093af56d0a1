/*
 * Shows the signed-in account's log rows in a ListView, loaded one page at a time from the server.
 * Page 1 is requested in initView. A further page is requested one second after a scroll-state
 * change finds the last list position (the footer) visible. The fields pageNo and canload are
 * shared between the scroll listener and the HTTP callbacks. canload is cleared before each
 * delayed request, so only one page load is pending at a time. onDestroy removes this screen's
 * HTTP tasks and any pending delayed load.
 */
package com.zalrevex.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.finalteam.okhttpfinal.HttpRequest;
import cn.finalteam.okhttpfinal.HttpTaskHandler;
import cn.finalteam.okhttpfinal.JsonHttpRequestCallback;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zalrevex.adapter.LogAdapter;
import com.zalrevex.bean.LogBean;
import com.zalrevex.qjb_master.R;
import com.zalrevex.utils.Commons;
import com.zalrevex.utils.MyHttpCycleContext;

import java.util.ArrayList;
import java.util.List;

public class AccountDetailActivity extends AppCompatActivity implements MyHttpCycleContext {

    /**
     * Per-instance key returned by getHttpTaskKey and used in onDestroy to remove HTTP tasks.
     */
    protected final String HTTP_TASK_KEY = "HttpTaskKey_" + this.hashCode();

    private Toolbar toolbar;
    private TextView title;

    private LogAdapter adapter;
    private ListView log_lv;
    /**
     * Backs the adapter; each page's rows are appended here and the list is never cleared.
     */
    private List<LogBean> list = new ArrayList<>();
    private String url  = "";
    private String account_id = "";

    private View footView;
    private LinearLayout load_more;
    private ProgressBar progressBar1;

    /**
     * Created on the main thread with the activity, so its delayed runnables also run on the main
     * thread.
     */
    Handler handler = new Handler();
    /**
     * The page most recently requested, starting at 1.
     */
    private int pageNo = 1;
    private boolean canload = true;
    /**
     * Sent as the size parameter and also compared with the returned row count to decide whether
     * another page may exist.
     */
    private int pageSize = 10;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account_detail_layout);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle("");
        title = (TextView)findViewById(R.id.title);
        title.setText("账单明细");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
                overridePendingTransition(R.anim.back_left_in, R.anim.back_right_out);
            }
        });
        // The customer id from shared preferences becomes part of the request path.
        account_id = Commons.getSharePreference(this).getCustomer_id();
        initView();
    }

    private void initView(){
        footView = getLayoutInflater().inflate(R.layout.load_more, null);
        // The empty listener makes the footer clickable, so taps on it do nothing.
        footView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        load_more = (LinearLayout)footView.findViewById(R.id.foot);
        progressBar1 = (ProgressBar)footView.findViewById(R.id.progressBar1);

        adapter = new LogAdapter(this,list);

        log_lv = (ListView)findViewById(R.id.log_lv);
        // The footer is added before setAdapter, which older Android releases require for footers.
        log_lv.addFooterView(footView);
        log_lv.setAdapter(adapter);

        log_lv.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // getCount includes the footer. With 10 rows the count is 11, and loading triggers
                // when position 10 (the footer) is the last visible one.
                if(view.getLastVisiblePosition() == (view.getCount() - 1)) {
                    // Cleared at once so further scroll events while this load is pending do not
                    // queue another request.
                    if(canload){
                        canload=false;
                        load_more.setVisibility(View.VISIBLE);
                        progressBar1.setVisibility(View.VISIBLE);
                        // The footer's spinner stays visible for one second before the request is
                        // sent.
                        handler.postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                // Incremented before the request, so the first scroll load asks
                                // for page 2.
                                pageNo++;
                                url  = getString(R.string.server_url) + "/v1/master/"+account_id+"/accountLog?page="+pageNo+"&size="+pageSize;
                                getInfo(url);
                            }
                        },1000);
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

        // First load with pageNo 1; canload starts true, so a scroll can also trigger loading
        // before this result arrives.
        url  = getString(R.string.server_url) + "/v1/master/"+account_id+"/accountLog?page="+pageNo+"&size="+pageSize;
        getInfo(url);
    }

    private void getInfo(String url){
        HttpRequest.get(url, new JsonHttpRequestCallback() {
            @Override
            protected void onSuccess(JSONObject jsonObject) {
                Log.d("aaaaa",jsonObject.toJSONString());
                super.onSuccess(jsonObject);
                if(jsonObject.getInteger("status")==0){
                    Toast.makeText(AccountDetailActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                }else{
                    JSONArray rows = jsonObject.getJSONArray("list");
                    // A null list skips the loop and leaves the existing rows unchanged.
                    for(int i=0;rows!=null&&i<rows.size();i++){
                        JSONObject object = rows.getJSONObject(i);
                        LogBean bean = new LogBean();
                        bean.setCreatedAt(object.getString("createdAt"));
                        bean.setType(object.getString("type"));
                        bean.setInOut(object.getString("inOut"));
                        bean.setMoney(object.getString("money"));
                        list.add(bean);
                    }
                    adapter.notifyDataSetChanged();
                    // A full page means more rows may exist. A shorter page, including an empty
                    // one, stops further loading. A status of 0 leaves canload false, so no later
                    // page is requested after that; a failure steps pageNo back and lets that page
                    // be asked again.
                    if(rows!=null&&rows.size()==pageSize){
                        canload = true;
                    }else{
                        canload = false;
                    }
                }
                // The footer is hidden on every success response, including a status-0 response.
                load_more.setVisibility(View.GONE);
                progressBar1.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                super.onFailure(errorCode, msg);
                Toast.makeText(AccountDetailActivity.this,"获取信息失败", Toast.LENGTH_SHORT).show();
                // If the initial page 1 request fails, pageNo drops to 0, and the next scroll load
                // increments it back to 1.
                pageNo--;
                canload = true;
                load_more.setVisibility(View.GONE);
                progressBar1.setVisibility(View.GONE);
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
        HttpTaskHandler.getInstance().removeTask(HTTP_TASK_KEY);
        // Drops any pending delayed page load so it cannot run after the activity is destroyed.
        handler.removeCallbacksAndMessages(null);
    }
}
