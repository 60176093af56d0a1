/*
 * Home screen showing overall totals and two ranking tables that share one ListView. onCreate sets
 * the title and calls initView. initView builds both adapters over their lists, attaches the
 * personal ranking and fires a single GET to /v1/master/index. The response fills the two summary
 * TextViews and both lists, so switching tabs later only swaps the adapter, with no new request.
 * Taps on tv_3 and tv_4 restyle the tab pair and change the column header, and the back key must
 * be pressed twice within two seconds to leave.
 */
package com.zalrevex.activity;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.finalteam.okhttpfinal.HttpRequest;
import cn.finalteam.okhttpfinal.HttpTaskHandler;
import cn.finalteam.okhttpfinal.JsonHttpRequestCallback;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zalrevex.adapter.RankingOneAdapter;
import com.zalrevex.adapter.RankingTwoAdapter;
import com.zalrevex.bean.AreaRankingBean;
import com.zalrevex.bean.MonthRankingBean;
import com.zalrevex.qjb_master.R;
import com.zalrevex.utils.MyHttpCycleContext;
import com.zalrevex.utils.TimeJudgmentUtils;

import java.util.ArrayList;
import java.util.List;

public class HomeActivity extends AppCompatActivity implements View.OnClickListener, MyHttpCycleContext {
    protected final String HTTP_TASK_KEY = "HttpTaskKey_" + hashCode();
    /**
     * adapter shows list (MonthRankingBean rows) and adapter1 shows list1 (AreaRankingBean rows);
     * the lists are only assigned here and filled in getInfo, so both adapters keep valid
     * references.
     */
    private RankingOneAdapter adapter;
    private RankingTwoAdapter adapter1;
    private TextView tv_1, tv_2, tv_3, tv_4, name, topTitle;
    private List<MonthRankingBean> list = new ArrayList<>();
    private List<AreaRankingBean> list1 = new ArrayList<>();
    private ListView ranking_lv;
    /**
     * Cached in onCreate for the tab colour and drawable lookups in onClick.
     */
    private Resources resources;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_layout);
        topTitle = (TextView) findViewById(R.id.topTitle);
        topTitle.setText("排行榜");
        resources = getResources();
        initView();
    }

    private void initView() {
        adapter = new RankingOneAdapter(this, list);
        adapter1 = new RankingTwoAdapter(this, list1);
        ranking_lv = (ListView) findViewById(R.id.ranking_lv);
        // The personal ranking is the table shown first, matching the tv_3 tab.
        ranking_lv.setAdapter(adapter);
        tv_1 = (TextView) findViewById(R.id.tv_1);
        tv_2 = (TextView) findViewById(R.id.tv_2);
        tv_3 = (TextView) findViewById(R.id.tv_3);
        tv_4 = (TextView) findViewById(R.id.tv_4);
        name = (TextView) findViewById(R.id.name);
        tv_3.setOnClickListener(this);
        tv_4.setOnClickListener(this);
        // Called only from here; the loaded rows are appended to the lists without clearing them.
        getInfo();
    }

    private void getInfo() {
        String url = getString(R.string.server_url) + "/v1/master/index";
        HttpRequest.get(url, new JsonHttpRequestCallback() {
            @Override
            protected void onSuccess(JSONObject jsonObject) {
                Log.d("aaaaa", jsonObject.toJSONString());
                super.onSuccess(jsonObject);
                // Status 0 carries an error msg; any other status is read as a body holding
                // statisticsAll and ranking objects.
                if (jsonObject.getInteger("status") == 0) {
                    Toast.makeText(HomeActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                } else {
                    JSONObject statisticsAll = jsonObject.getJSONObject("statisticsAll");
                    // Each total is written only when present and non-empty, so a missing value
                    // leaves tv_1 or tv_2 with the text the layout gives it.
                    if (statisticsAll.getString("count") != null && !statisticsAll.getString("count").equals("")) {
                        tv_1.setText(statisticsAll.getString("count"));
                    }
                    if (statisticsAll.getString("total") != null && !statisticsAll.getString("total").equals("")) {
                        tv_2.setText(statisticsAll.getString("total"));
                    }
                    JSONObject ranking = jsonObject.getJSONObject("ranking");
                    // personalMonth rows feed the person table and provinceAll rows feed the
                    // province table, each copied field by field into a bean as strings.
                    JSONArray personalMonth = ranking.getJSONArray("personalMonth");
                    for (int i = 0; i < personalMonth.size(); i++) {
                        JSONObject jsonObject1 = personalMonth.getJSONObject(i);
                        MonthRankingBean bean =new MonthRankingBean();
                        bean.setCount(jsonObject1.getString("count"));
                        bean.setImg(jsonObject1.getString("img"));
                        bean.setTotal(jsonObject1.getString("total"));
                        bean.setUsername(jsonObject1.getString("username"));
                        bean.setRealName(jsonObject1.getString("realName"));
                        list.add(bean);
                    }
                    // Refreshes the person table even while adapter1 is attached, so that it is
                    // current when tv_3 is tapped; the same holds for adapter1 below.
                    adapter.notifyDataSetChanged();
                    JSONArray provinceAll = ranking.getJSONArray("provinceAll");
                    for (int i = 0; i < provinceAll.size(); i++) {
                        JSONObject jsonObject2 = provinceAll.getJSONObject(i);
                        AreaRankingBean bean =new AreaRankingBean();
                        bean.setCount(jsonObject2.getString("count"));
                        bean.setTotal(jsonObject2.getString("total"));
                        bean.setName(jsonObject2.getString("name"));
                        list1.add(bean);
                    }
                    adapter1.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                super.onFailure(errorCode, msg);
                // On failure both lists stay empty and neither table shows rows.
                Toast.makeText(HomeActivity.this, "获取信息失败", Toast.LENGTH_SHORT).show();
            }
        });

    }

    private void setData() {

    }

    /**
     * Starts at 0, so the first back press always sees a gap far above 2000 ms and only shows the
     * warning.
     */
    private long mExitTime; //记录第一次按下返回键的时间

    //监听返回键
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // For example, a press at 10,000 ms records mExitTime. A second press at 11,500 gives
            // 1,500, which is not above 2000, so the activity finishes. One at 12,500 gives 2,500,
            // which only shows the warning again and resets the time.
            if ((System.currentTimeMillis() - mExitTime) > 2000) {
                Toast.makeText(HomeActivity.this, "再按一次退出巧匠帮", Toast.LENGTH_SHORT).show();
                //获取第一次按下返回键的时间
                mExitTime = System.currentTimeMillis();

            } else {
                finish();
            }
            // Returning true skips the superclass onKeyUp, which would otherwise handle back, so
            // leaving happens only through finish() above.
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_3:
                if (!TimeJudgmentUtils.isFastDoubleClick()) {
                    // Selecting a tab rewrites the header, swaps the adapter, gives the chosen tab
                    // dark text on the white rounded background and gives the other tab white text
                    // on blue.
                    name.setText("姓名");
                    ranking_lv.setAdapter(adapter);
                    tv_3.setTextColor(resources.getColor(R.color.text_color_333));
                    tv_4.setTextColor(resources.getColor(R.color.white));
                    tv_3.setBackgroundDrawable(resources.getDrawable(R.drawable.white_round_bg));
                    tv_4.setBackgroundDrawable(resources.getDrawable(R.drawable.blue_bg));
                }

                break;
            case R.id.tv_4:
                if (!TimeJudgmentUtils.isFastDoubleClick()) {
                    // The same steps, mirrored for the province table.
                    name.setText("省份");
                    ranking_lv.setAdapter(adapter1);
                    tv_4.setTextColor(resources.getColor(R.color.text_color_333));
                    tv_3.setTextColor(resources.getColor(R.color.white));
                    tv_4.setBackgroundDrawable(resources.getDrawable(R.drawable.white_round_bg));
                    tv_3.setBackgroundDrawable(resources.getDrawable(R.drawable.blue_bg));
                }

                break;
            default:
                break;
        }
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
