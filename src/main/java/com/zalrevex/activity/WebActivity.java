/*
 * Shows one of two server-hosted pages in a WebView: the "type" extra picks the title and the
 * endpoint, with 1 (the default) for the contact page and 2 for the user agreement. getInfo asks
 * the server for the page address and loads it only when it is an http or https URL. onDestroy
 * removes this instance's pending HTTP task.
 */
package com.zalrevex.activity;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import cn.finalteam.okhttpfinal.HttpRequest;
import cn.finalteam.okhttpfinal.HttpTaskHandler;
import cn.finalteam.okhttpfinal.JsonHttpRequestCallback;

import com.alibaba.fastjson.JSONObject;
import com.zalrevex.qjb_master.R;
import com.zalrevex.utils.MyHttpCycleContext;

public class WebActivity extends AppCompatActivity implements  MyHttpCycleContext{
    private Toolbar toolbar;
    private TextView title;
    protected final String HTTP_TASK_KEY = "HttpTaskKey_" + hashCode();
    private WebView huodongwebview;

    /**
     * Any value other than 1 or 2 leaves the title as the layout set it and the request URL as an
     * empty string.
     */
    private int type = 1;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web_layout);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        type = getIntent().getIntExtra("type",1);
        setSupportActionBar(toolbar);
        //隐藏toolbar自带title用自定义title
        setTitle("");
        title = (TextView) findViewById(R.id.title);
        if (type == 1){
            title.setText("联系我们");
        }else if (type == 2){
            title.setText("用户协议");
        }
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
                overridePendingTransition(R.anim.back_left_in,R.anim.back_right_out);
            }
        });
        huodongwebview = (WebView) findViewById(R.id.huodongwebview);
        WebSettings mWebSettings = huodongwebview.getSettings();
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // another app.
        huodongwebview.setWebViewClient(new WebViewClient());
        huodongwebview.setMotionEventSplittingEnabled(true);
        mWebSettings.setDomStorageEnabled(true);
        // 1024*1024*8 is 8,388,608 bytes of application cache, stored under the app's cache
        // directory set just below.
        mWebSettings.setAppCacheMaxSize(1024*1024*8);
        mWebSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        mWebSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        String appCachePath = getCacheDir().getAbsolutePath();
        mWebSettings.setAppCachePath(appCachePath);
        mWebSettings.setAllowFileAccess(false);
        mWebSettings.setAppCacheEnabled(true);
        // All settings are applied before getInfo runs, so the page loads with them in effect.
        mWebSettings.setJavaScriptEnabled(true);

        getInfo();
    }



    //获取页面地址并加载
    private void getInfo() {
        String url = "";
        if (type == 1){
            url = getString(R.string.server_url) + "/v1/url/masterContact";
        }else if (type == 2){
            url = getString(R.string.server_url) + "/v1/url/masterProtocol";
        }


        HttpRequest.get(url,new JsonHttpRequestCallback() {
            @Override
            protected void onSuccess(JSONObject jsonObject) {
                Log.d("aaaaa", jsonObject.toJSONString());
                super.onSuccess(jsonObject);
                if (jsonObject.getInteger("status") == 0){
                    Toast.makeText(WebActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                }else {
                    JSONObject obj = jsonObject.getJSONObject("obj");
                    String pageUrl = obj.getString("url");
                    // A null address or any other scheme is ignored without a message, and the
                    // WebView stays blank.
                    if (pageUrl != null && isWebUrl(pageUrl)){
                        huodongwebview.loadUrl(pageUrl);
                    }
                }


            }

            @Override
            public void onFailure(int errorCode, String msg) {
                super.onFailure(errorCode, msg);
                Toast.makeText(WebActivity.this, "获取信息失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private static boolean isWebUrl(String url) {
        String scheme = Uri.parse(url.trim()).getScheme();
        return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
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
        // No EventBus registration exists here, so only the HTTP task is removed.
        HttpTaskHandler.getInstance().removeTask(HTTP_TASK_KEY);
    }
}
