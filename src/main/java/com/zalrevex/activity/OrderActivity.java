/*
 * Shows the order list to grab from, paged ten at a time with a footer spinner and
 * pull-to-refresh. A signed-in master gets the order endpoint under the master's customer id,
 * anyone else the general order endpoint. Every load writes its URL into the url field before
 * calling getOrders, whose callbacks ignore replies for any other URL. refresh is the common reset
 * to page 1. A pull reaches it after two seconds, and login, logout and order-refresh events call
 * it directly; it checks login again each time. Back needs a second press within two seconds to
 * finish.
 */
package com.zalrevex.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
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
import com.zalrevex.event.LoginEvent;
import com.zalrevex.event.LogoutEvent;
import com.zalrevex.event.OrderRefreshEvent;
import com.zalrevex.qjb_master.R;
import com.zalrevex.utils.Commons;
import com.zalrevex.utils.MyHttpCycleContext;
import com.zalrevex.utils.TimeJudgmentUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class OrderActivity extends AppCompatActivity implements View.OnClickListener,MyHttpCycleContext, SwipeRefreshLayout.OnRefreshListener {
    protected final String HTTP_TASK_KEY = "HttpTaskKey_" + hashCode();
    private String url = "";
    /**
     * Read once in onCreate and used only for the first load; every later load calls
     * Commons.isLogin again.
     */
    private boolean isLogin = false;
    private List<OrderBean> list = new ArrayList<>();
    private OrderAdapter adapter;
    private ListView order_lv;
    private TextView topTitle;
    private Resources resources;
    Handler handler = new Handler();
    private View footView;
    private LinearLayout load_more;
    private ProgressBar progressBar1;
    private int pageNo = 1;
    private boolean canload = true;
    private int pageSize = 10;
    private SwipeRefreshLayout mSwipeLayout;

    /**
     * The what value of the delayed pull-to-refresh message, which mHandler turns into a refresh
     * call.
     */
    private static final int REFRESH_COMPLETE = 0X110;

    /**
     * Separate from handler so onDestroy can clear pending refresh messages and pending page loads
     * each on its own; built on the thread creating the activity, so refresh runs there.
     */
    Handler mHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case REFRESH_COMPLETE:
                    refresh();
                    break;
            }
        }

    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_layout);

        topTitle = (TextView) findViewById(R.id.topTitle);
        topTitle.setText("抢单");
        EventBus.getDefault().register(this);
        resources = getResources();

        isLogin = Commons.isLogin(OrderActivity.this);

        initView();
    }

    private void initView() {

        footView = getLayoutInflater().inflate(R.layout.load_more, null);
        // The empty listener consumes footer taps so they never reach the item-click handler,
        // which would look up list at a position past its last order.
        footView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        load_more = (LinearLayout) footView.findViewById(R.id.foot);
        progressBar1 = (ProgressBar) footView.findViewById(R.id.progressBar1);

        mSwipeLayout = (SwipeRefreshLayout) this.findViewById(R.id.id_swipe_ly);
        mSwipeLayout.setOnRefreshListener(this);
        mSwipeLayout.setColorSchemeResources(R.color.colorPrimary, android.R.color.holo_green_light,
                android.R.color.holo_orange_light, android.R.color.holo_red_light);

        adapter = new OrderAdapter(this,list);
        order_lv = (ListView) findViewById(R.id.order_lv);
        order_lv.addFooterView(footView);
        order_lv.setAdapter(adapter);
        order_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (TimeJudgmentUtils.isFastDoubleClick()) {
                    return;
                }
                Intent intent = new Intent(OrderActivity.this, OrderDetailActivity.class);
                intent.putExtra("id", list.get(position).getId());
                startActivity(intent);
                // The transition is set on the activity returned by getParent, so this activity
                // has to be embedded in a parent activity.
                getParent().overridePendingTransition(R.anim.translate_in, R.anim.translate_out);
            }
        });

        order_lv.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // True when the footer, which getCount includes, is the last visible item; canload
                // lets only one delayed load start until a reply reopens it.
                if (view.getLastVisiblePosition() == view.getCount() - 1) {
                    if (canload) {
                        canload = false;
                        load_more.setVisibility(View.VISIBLE);
                        progressBar1.setVisibility(View.VISIBLE);
                        handler.postDelayed(new Runnable() {
                            public void run() {
                                pageNo++;
                                // Login is checked when the runnable fires, so a login change
                                // during the delay switches endpoints; the two URLs differ only by
                                // the master path segment.
                                if (Commons.isLogin(OrderActivity.this)) {
                                    url = getString(R.string.server_url) + "/v1/master/" + Commons.getSharePreference(OrderActivity.this).getCustomer_id() + "/order?page=" + pageNo + "&size=" + pageSize;
                                    getOrders(url);
                                }else{
                                    url = getString(R.string.server_url) + "/v1/order?page=" + pageNo + "&size=" + pageSize;
                                    getOrders(url);
                                }
                            }
                        }, 1000);
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

        // The first load picks its endpoint from the login state read in onCreate.
        if (isLogin) {
            url = getString(R.string.server_url) + "/v1/master/" + Commons.getSharePreference(OrderActivity.this).getCustomer_id() + "/order?page=" + pageNo + "&size=" + pageSize;
            getOrders(url);
        }else{
            url = getString(R.string.server_url) + "/v1/order?page=" + pageNo + "&size=" + pageSize;
            getOrders(url);
        }

    }

    private void getOrders(final String url){
        HttpRequest.get(url, new JsonHttpRequestCallback(){
            @Override
            protected void onSuccess(JSONObject jsonObject) {
                // A reply for a URL that refresh or a later page has since replaced is dropped,
                // leaving the list, spinners and footer alone.
                if (!url.equals(OrderActivity.this.url)) {
                    return;
                }
                Log.d("aaaaa",jsonObject.toJSONString());
                super.onSuccess(jsonObject);

                // A status of 0 means the server refused the request; its msg is shown and nothing
                // is appended.
                if (jsonObject.getInteger("status") == 0) {
                    Toast.makeText(OrderActivity.this,jsonObject.getString("msg"),Toast.LENGTH_SHORT).show();
                }else{
                    JSONArray array = jsonObject.getJSONArray("list");
                    // The null check in the loop condition makes a missing list act like an empty
                    // one: nothing is appended and canload keeps its value.
                    for (int i = 0;array != null && i<array.size();i++){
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

                        adapter.notifyDataSetChanged();

                        // Recomputed per row from the page size alone. Example: a full page of 10
                        // keeps scroll loading open, and a page of 4 closes it.
                        if (array.size() == pageSize) {
                            canload = true;
                        }else{
                            canload = false;
                        }
                    }

                }

                // Stops the pull-to-refresh spinner after any matching reply, whether or not a
                // pull started that load.
                mSwipeLayout.setRefreshing(false);

                load_more.setVisibility(View.GONE);
                progressBar1.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                super.onFailure(errorCode, msg);
                if (!url.equals(OrderActivity.this.url)) {
                    return;
                }
                Toast.makeText(OrderActivity.this, "获取信息失败", Toast.LENGTH_SHORT).show();
                mSwipeLayout.setRefreshing(false);
                // Steps back to the page that failed and reopens canload, so the next scroll
                // retries the same page.
                pageNo--;
                canload = true;
                load_more.setVisibility(View.GONE);
                progressBar1.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Time of the last back press that showed the exit hint; because it starts at 0, the first
     * press always shows the hint.
     */
    private long mExitTime;

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Example: a second press 1500 ms after the hint finishes the activity; one 2500 ms
            // after shows the hint again and restarts the two-second window.
            if((System.currentTimeMillis()-mExitTime) > 2000){
                Toast.makeText(OrderActivity.this, "再按一次退出巧匠帮", Toast.LENGTH_SHORT).show();
                mExitTime = System.currentTimeMillis();
            } else {
                finish();
            }
            // Consuming the back key-up stops the default back handling, so finish above is the
            // only exit through back.
            return true;
        }

        return super.onKeyUp(keyCode, event);
    }


    @Override
    public void onClick(View v) {

    }

    @Subscribe
    public void onEventMainThread(LoginEvent event) {
        refresh();
    }

    /**
     * Resets paging, empties the list and loads page 1 from whichever endpoint matches the login
     * state at this moment.
     */
    private void refresh(){
        pageNo = 1;
        canload = true;
        list.clear();
        adapter.notifyDataSetChanged();
        if (Commons.isLogin(OrderActivity.this)) {
            url = getString(R.string.server_url) + "/v1/master/" + Commons.getSharePreference(OrderActivity.this).getCustomer_id() + "/order?page=" + pageNo + "&size=" + pageSize;
            getOrders(url);
        }else{
            url = getString(R.string.server_url) + "/v1/order?page=" + pageNo + "&size=" + pageSize;
            getOrders(url);
        }
    }

    @Subscribe
    public void onEventMainThread(OrderRefreshEvent event) {
        refresh();
    }

    @Subscribe
    public void onEventMainThread(LogoutEvent event) {
        refresh();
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

        // Drops this activity's HTTP task key, pending page loads, pending refresh messages and
        // event registration, so none of them reaches a destroyed activity.
        HttpTaskHandler.getInstance().removeTask(HTTP_TASK_KEY);
        handler.removeCallbacksAndMessages(null);
        mHandler.removeCallbacksAndMessages(null);
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onRefresh() {
        // A pull only schedules refresh two seconds later through mHandler; the spinner keeps
        // turning until a matching reply in getOrders clears it.
        mHandler.sendEmptyMessageDelayed(REFRESH_COMPLETE, 2000);
    }
}
