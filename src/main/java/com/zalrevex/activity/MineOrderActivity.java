/*
 * Shows the signed-in master's orders in a paged list split into three status tabs, and opens an
 * order's detail screen on tap. onCreate reads the customer id once and registers for EventBus
 * events, then initView wires the views and requests page 1. Every load first writes its URL into
 * the shared url field and then hands it to getOrders. getOrders' callbacks drop any reply whose
 * URL no longer matches that field, so a reply for an earlier tab or page cannot land in the
 * current list. Tab clicks and OrderRefreshEvent reset paging and reload, scrolling onto the
 * footer fetches the next page, and onDestroy clears registration and pending work.
 */
package com.zalrevex.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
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
import com.zalrevex.adapter.OrderAdapter;
import com.zalrevex.bean.OrderBean;
import com.zalrevex.bean.ServiceBean;
import com.zalrevex.bean.ServiceTypeBean;
import com.zalrevex.event.OrderRefreshEvent;
import com.zalrevex.qjb_master.R;
import com.zalrevex.utils.Commons;
import com.zalrevex.utils.MyHttpCycleContext;
import com.zalrevex.utils.TimeJudgmentUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class MineOrderActivity extends AppCompatActivity implements View.OnClickListener,MyHttpCycleContext{
    /**
     * Key made unique per instance through hashCode; getHttpTaskKey returns it and onDestroy
     * passes it to HttpTaskHandler.removeTask.
     */
    protected final String HTTP_TASK_KEY = "HttpTaskKey_" + hashCode();
    /**
     * status is the comma-separated status list placed in the URL path and changes with the
     * selected tab; url holds the most recently requested URL, which getOrders' callbacks compare
     * against to discard stale replies.
     */
    private String userId="",status="3,4,5",url="";
    /**
     * The adapter holds this same list, so it is changed in place and followed by
     * notifyDataSetChanged rather than replaced.
     */
    private List<OrderBean> list = new ArrayList<>();
    private OrderAdapter adapter;
    private ListView order_lv;
    private TextView tab1,tab2,tab3,title;
    private ImageView line1,line2,line3;
    private Resources resources;
    private Toolbar toolbar;
    /**
     * Runs the delayed next-page load; onDestroy clears its pending callbacks.
     */
    Handler handler = new Handler();
    private View footView;
    private LinearLayout load_more;
    private ProgressBar progressBar1;
    /**
     * Last page requested, starting at 1; it grows only when a scroll load fires and drops back by
     * one on failure.
     */
    private int pageNo = 1;
    /**
     * Gates scroll-triggered loads and is cleared as soon as one starts, so repeated scroll events
     * do not queue more. Example: page 1 returns 10 rows with pageSize 10, canload becomes true, a
     * scroll onto the footer sets it false and page 2 is requested one second later.
     */
    private boolean canload = true;
    /**
     * A page of exactly this many rows is taken to mean more rows may follow.
     */
    private int pageSize = 10;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mine_order_layout);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle("");
        title = (TextView) findViewById(R.id.title);
        title.setText("我的订单");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
                overridePendingTransition(R.anim.back_left_in, R.anim.back_right_out);
            }
        });
        resources = getResources();
        // Read once here and reused in every URL this activity builds later.
        userId = Commons.getSharePreference(MineOrderActivity.this).getCustomer_id();

        // Paired with unregister in onDestroy; from here on, posted OrderRefreshEvent instances
        // reach onEventMainThread.
        EventBus.getDefault().register(this);

        initView();
    }

    private void initView() {

        footView = getLayoutInflater().inflate(R.layout.load_more, null);
        // The empty listener makes the footer consume its own taps, so they never reach the
        // item-click handler, which indexes list by position and has no entry for the footer.
        footView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        load_more = (LinearLayout) footView.findViewById(R.id.foot);
        progressBar1 = (ProgressBar) footView.findViewById(R.id.progressBar1);


        tab1 = (TextView) findViewById(R.id.tab1);
        tab2 = (TextView) findViewById(R.id.tab2);
        tab3 = (TextView) findViewById(R.id.tab3);

        line1 = (ImageView) findViewById(R.id.line1);
        line2 = (ImageView) findViewById(R.id.line2);
        line3 = (ImageView) findViewById(R.id.line3);

        tab1.setOnClickListener(this);
        tab2.setOnClickListener(this);
        tab3.setOnClickListener(this);

        adapter = new OrderAdapter(this,list);
        order_lv = (ListView) findViewById(R.id.order_lv);
        // The footer counts in getCount, so the scroll check below treats it as the last position.
        order_lv.addFooterView(footView);
        order_lv.setAdapter(adapter);
        order_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tap that TimeJudgmentUtils reports as a fast repeat is ignored, so one double
                // tap opens a single detail screen.
                if (TimeJudgmentUtils.isFastDoubleClick()) {
                    return;
                }
                Intent intent = new Intent(MineOrderActivity.this, OrderDetailActivity.class);
                // position maps straight onto list because the footer is the only extra row and it
                // sits after every order.
                intent.putExtra("id", list.get(position).getId());
                startActivity(intent);
                overridePendingTransition(R.anim.translate_in, R.anim.translate_out);

            }
        });

        order_lv.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // True when the footer is the last visible item. This runs on every scroll-state
                // change, so canload is what keeps it to one load at a time.
                if (view.getLastVisiblePosition() == view.getCount() - 1) {
                    if (canload) {
                        canload = false;
                        load_more.setVisibility(View.VISIBLE);
                        progressBar1.setVisibility(View.VISIBLE);
                        // The one-second delay keeps the footer spinner showing before the
                        // request; pageNo and url change only when the runnable fires, using
                        // whichever status is current then.
                        handler.postDelayed(new Runnable() {
                            public void run() {
                                pageNo++;
                                url = getString(R.string.server_url) + "/v1/master/"+
                                        userId + "/status/"+status+"/order?page=" + pageNo+"&size="+pageSize;
                                getOrders(url);
                            }
                        }, 1000);
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

        // Initial load: page 1 for the default status list.
        url = getString(R.string.server_url) + "/v1/master/"+userId + "/status/"+status+"/order?page=" + pageNo+"&size="+pageSize;
        getOrders(url);

    }

    /**
     * Fetches one page and appends its rows. The final url parameter is captured so each callback
     * can check that it still equals the field.
     */
    private void getOrders(final String url){
        HttpRequest.get(url, new JsonHttpRequestCallback(){
            @Override
            protected void onSuccess(JSONObject jsonObject) {
                // A reply for a URL that has since been replaced, for example by a tab switch, is
                // dropped without touching the list or the footer.
                if (!url.equals(MineOrderActivity.this.url)) {
                    return;
                }
                Log.d("aaaaa",jsonObject.toJSONString());
                super.onSuccess(jsonObject);

                // A status of 0 means the server refused the request; its msg is shown and nothing
                // is appended.
                if (jsonObject.getInteger("status") == 0) {
                    Toast.makeText(MineOrderActivity.this,jsonObject.getString("msg"),Toast.LENGTH_SHORT).show();
                }else{
                    // Each row needs a Service object that holds a ServiceType object; the row's
                    // own remark becomes the service introduction.
                    if (jsonObject.getJSONArray("list")!=null) {
                        JSONArray array = jsonObject.getJSONArray("list");
                        for (int i = 0;i<array.size();i++){
                            JSONObject tempObj = array.getJSONObject(i);
                            OrderBean orderBean = new OrderBean();
                            orderBean.setId(tempObj.getString("id"));

                            JSONObject tempServiceMain = tempObj.getJSONObject("Service");
                            ServiceBean serviceBean = new ServiceBean();
                            serviceBean.setIntroduction(tempObj.getString("remark"));
                            serviceBean.setName(tempServiceMain.getString("name"));
                            serviceBean.setPrice(tempServiceMain.getString("price"));

                            JSONObject serviceType = tempServiceMain.getJSONObject("ServiceType");
                            ServiceTypeBean serviceTypeBean = new ServiceTypeBean();
                            serviceTypeBean.setName(serviceType.getString("name"));
                            serviceBean.setServiceTypeBean(serviceTypeBean);

                            serviceBean.setTypeId(tempServiceMain.getString("typeId"));

                            orderBean.setServiceMain(serviceBean);

                            orderBean.setStatus(tempObj.getString("status"));

                            list.add(orderBean);

                            // The adapter is notified and canload recomputed for every row, but
                            // the outcome depends only on array.size(). Example: 7 rows with
                            // pageSize 10 leave canload false and stop further scroll loads. An
                            // empty or absent list skips the loop and leaves canload as it was.
                            adapter.notifyDataSetChanged();

                            if (array.size() == pageSize) {
                                canload = true;
                            } else {
                                canload = false;
                            }
                        }
                    }

                }

                // Hidden after every matching reply, including one with status 0.
                load_more.setVisibility(View.GONE);
                progressBar1.setVisibility(View.GONE);


            }

            @Override
            public void onFailure(int errorCode, String msg) {
                super.onFailure(errorCode, msg);
                if (!url.equals(MineOrderActivity.this.url)) {
                    return;
                }
                Toast.makeText(MineOrderActivity.this, "获取信息失败", Toast.LENGTH_SHORT).show();
                // Undoes the increment made by the scroll runnable so the same page is asked for
                // again, and reopens canload so the next scroll can retry it.
                pageNo--;
                canload = true;
                load_more.setVisibility(View.GONE);
                progressBar1.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Each tab sets its status filter, resets paging, empties the list and refetches page 1,
        // then colours its own label and underline and resets the other two.
        switch (v.getId()) {
            case R.id.tab1:
                if (!TimeJudgmentUtils.isFastDoubleClick()) {
                    // All three statuses; the other tabs split this into 3 and 4,5.
                    status = "3,4,5";
                    pageNo = 1;
                    canload = true;
                    list.clear();
                    adapter.notifyDataSetChanged();
                    url = getString(R.string.server_url) + "/v1/master/"
                            + userId + "/status/" + status + "/order?page=" + pageNo + "&size=" + pageSize;
                    getOrders(url);

                    tab1.setTextColor(resources.getColor(R.color.colorPrimary));
                    line1.setBackgroundColor(resources.getColor(R.color.colorPrimary));
                    tab2.setTextColor(resources.getColor(R.color.text_color_333));
                    tab3.setTextColor(resources.getColor(R.color.text_color_333));
                    line2.setBackgroundColor(resources.getColor(R.color.white));
                    line3.setBackgroundColor(resources.getColor(R.color.white));
                }
                break;
            case R.id.tab2:
                if (!TimeJudgmentUtils.isFastDoubleClick()) {
                    status = "3";
                    pageNo = 1;
                    canload = true;
                    list.clear();
                    adapter.notifyDataSetChanged();
                    url = getString(R.string.server_url) + "/v1/master/"
                            + userId + "/status/" + status + "/order?page=" + pageNo + "&size=" + pageSize;
                    getOrders(url);

                    tab2.setTextColor(resources.getColor(R.color.colorPrimary));
                    line2.setBackgroundColor(resources.getColor(R.color.colorPrimary));
                    tab1.setTextColor(resources.getColor(R.color.text_color_333));
                    tab3.setTextColor(resources.getColor(R.color.text_color_333));
                    line1.setBackgroundColor(resources.getColor(R.color.white));
                    line3.setBackgroundColor(resources.getColor(R.color.white));
                }
                break;
            case R.id.tab3:
                if (!TimeJudgmentUtils.isFastDoubleClick()) {
                    status = "4,5";
                    pageNo = 1;
                    canload = true;
                    list.clear();
                    adapter.notifyDataSetChanged();
                    url = getString(R.string.server_url) + "/v1/master/"
                            + userId + "/status/" + status + "/order?page=" + pageNo + "&size=" + pageSize;
                    getOrders(url);

                    tab3.setTextColor(resources.getColor(R.color.colorPrimary));
                    line3.setBackgroundColor(resources.getColor(R.color.colorPrimary));
                    tab1.setTextColor(resources.getColor(R.color.text_color_333));
                    tab2.setTextColor(resources.getColor(R.color.text_color_333));
                    line1.setBackgroundColor(resources.getColor(R.color.white));
                    line2.setBackgroundColor(resources.getColor(R.color.white));
                }
                break;
        }
    }

    @Subscribe
    public void onEventMainThread(OrderRefreshEvent event) {
        // Reloads page 1 under the status of the tab now selected.
        pageNo = 1;
        canload = true;
        list.clear();
        adapter.notifyDataSetChanged();
        url = getString(R.string.server_url) + "/v1/master/"
                + userId + "/status/" + status+"/order?page=" + pageNo+"&size="+pageSize;
        getOrders(url);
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

        // Drops this activity's HTTP task key, any pending delayed page load and its event
        // registration, so the runnable and later events no longer reach a destroyed activity.
        HttpTaskHandler.getInstance().removeTask(HTTP_TASK_KEY);
        handler.removeCallbacksAndMessages(null);
        EventBus.getDefault().unregister(this);
    }
}
