/*
 * Shows the installed app's version name and two rows: the first opens WebActivity, the second
 * runs an update check against the server. The update check compares the server's version string
 * with the local versionName using VersionComparison. Only when the server's version is strictly
 * higher is a confirm dialog shown. Confirming downloads the APK to a fixed path in the external
 * cache directory. The APK is passed to the system installer only if its package name and
 * signatures match the installed app; otherwise it is deleted. The class also implements
 * MyHttpCycleContext with a per-instance task key, and onDestroy asks HttpTaskHandler to remove
 * the tasks held under that key.
 */
package com.zalrevex.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.finalteam.okhttpfinal.FileDownloadCallback;
import cn.finalteam.okhttpfinal.HttpRequest;
import cn.finalteam.okhttpfinal.HttpTaskHandler;
import cn.finalteam.okhttpfinal.JsonHttpRequestCallback;

import com.alibaba.fastjson.JSONObject;
import com.zalrevex.qjb_master.R;
import com.zalrevex.utils.MyHttpCycleContext;
import com.zalrevex.utils.TimeJudgmentUtils;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

public class AboutActivity extends AppCompatActivity implements View.OnClickListener,MyHttpCycleContext {

    /**
     * Built from this instance's hashCode so each activity object carries its own key, which
     * getHttpTaskKey hands out and onDestroy uses to remove tasks.
     */
    protected final String HTTP_TASK_KEY = "HttpTaskKey_" + this.hashCode();

    private Toolbar toolbar;
    private TextView title;
    private TextView versionNumber;

    private LinearLayout ll_1;
    private LinearLayout ll_2;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about_layout);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Clears the action bar's own title so only the layout's title TextView shows text.
        setTitle("");
        title = (TextView)findViewById(R.id.title);
        title.setText("关于巧匠帮");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
                // Back navigation uses the reverse slide pair, matching the
                // translate_in/translate_out pair used when this screen opens others.
                overridePendingTransition(R.anim.back_left_in, R.anim.back_right_out);
            }
        });
        initView();
    }

    private void initView(){
        versionNumber = (TextView)findViewById(R.id.versionNumber);
        // getVersionName returns an empty string when the package lookup fails, in which case only
        // the prefix is shown.
        versionNumber.setText("版本 "+getVersionName());
        ll_1 = (LinearLayout)findViewById(R.id.ll_1);
        ll_2 = (LinearLayout)findViewById(R.id.ll_2);

        ll_1.setOnClickListener(this);
        ll_2.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.ll_1:
                // Both rows act only when TimeJudgmentUtils.isFastDoubleClick returns false;
                // otherwise the tap is ignored.
                if(!TimeJudgmentUtils.isFastDoubleClick()){
                    Intent intent = new Intent(AboutActivity.this,WebActivity.class);
                    // The integer 2 is passed as the "type" extra for WebActivity to read.
                    intent.putExtra("type",2);
                    startActivity(intent);
                    overridePendingTransition(R.anim.translate_in,R.anim.translate_out);
                }
                break;
            case R.id.ll_2:
                if(!TimeJudgmentUtils.isFastDoubleClick()){
                    getInfo();
                }
                break;
        }
    }

    /**
     * 进行版本号验证
     */
    private void getInfo(){
        String url = getString(R.string.server_url) + "/v1/version/2";// 请求接口地址
        HttpRequest.get(url, new JsonHttpRequestCallback() {
            @Override
            protected void onSuccess(JSONObject jsonObject) {
                Log.d("aaaaa",jsonObject.toJSONString());
                super.onSuccess(jsonObject);
                // A status of 0 only shows the server's msg; any other status goes on to read
                // obj.version and compare it.
                if(jsonObject.getInteger("status")==0){
                    Toast.makeText(AboutActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                }else{
                    //进行判断 如果服务器端的版本号大于本地版本 就进行显示对话框
                    final JSONObject obj = jsonObject.getJSONObject("obj");
                    String version = obj.getString("version");
                    String cur_version = getVersionName();
                    // Only a result of 1 (server higher) opens the dialog. For example, "1.10"
                    // against "1.9" gives 1 because segments compare as numbers. An equal or lower
                    // server version falls to the "latest version" toast.
                    if(VersionComparison(version,cur_version)==1){
                        // Declared final so the button listeners below can dismiss it; obj is
                        // final for the same reason, because the confirm handler reads its url
                        // later.
                        final Dialog dialog_upgrade = new Dialog(AboutActivity.this,R.style.add_dialog);
                        dialog_upgrade.setContentView(R.layout.my_tishi_dialog);
                        TextView mydialog_upgrade_title  = (TextView)dialog_upgrade.findViewById(R.id.my_tishi_dialog_title);
                        mydialog_upgrade_title.setText("有新版本，是否升级？");
                        TextView mydialog_upgrade_queding  = (TextView)dialog_upgrade.findViewById(R.id.my_tishi_dialog_queding);
                        mydialog_upgrade_queding.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog_upgrade.dismiss();
                                String url = obj.getString("url");
                                // Always the same path, and createFile deletes any earlier
                                // download there first, so each download starts from an empty
                                // file.
                                final File saveFile = createFile(getExternalCacheDir()+"/qjb_master.apk");
                                HttpRequest.download(url, saveFile, new FileDownloadCallback() {
                                    @Override
                                    public void onStart() {
                                        super.onStart();
                                        Toast.makeText(AboutActivity.this,"已开始下载", Toast.LENGTH_SHORT).show();
                                    }

                                    @Override
                                    public void onProgress(int progress, long networkSpeed) {
                                        super.onProgress(progress, networkSpeed);
                                        // The library calls this repeatedly, and each call posts a
                                        // toast carrying the current progress value.
                                        Toast.makeText(AboutActivity.this,"已开始下载"+progress, Toast.LENGTH_SHORT).show();
                                    }

                                    @Override
                                    public void onFailure() {
                                        super.onFailure();
                                        Toast.makeText(AboutActivity.this,"下载失败", Toast.LENGTH_SHORT).show();
                                    }

                                    @Override
                                    public void onDone() {
                                        super.onDone();
                                        // The downloaded file is opened only after
                                        // matchesInstalledPackage accepts it. A rejected file is
                                        // removed so the next attempt starts fresh.
                                        if (matchesInstalledPackage(saveFile)) {
                                            openFile(saveFile);
                                        } else {
                                            saveFile.delete();
                                            Toast.makeText(AboutActivity.this,"下载失败", Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                });
                            }
                        });
                        TextView mydialog_upgrade_quxiao  = (TextView)dialog_upgrade.findViewById(R.id.my_tishi_dialog_quxiao);
                        mydialog_upgrade_quxiao.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog_upgrade.dismiss();
                            }
                        });
                        dialog_upgrade.show();
                    }else{
                        Toast.makeText(AboutActivity.this,"当前已是最新版本", Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                super.onFailure(errorCode, msg);
                Toast.makeText(AboutActivity.this,"获取信息失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 检查安装包的包名和签名是否与当前应用一致
     */
    private boolean matchesInstalledPackage(File file) {
        // getPackageArchiveInfo parses the APK at the path and returns null when it cannot be read
        // as a package. That case and a package-name mismatch both give false before the installed
        // info is read.
        PackageManager packageManager = getPackageManager();
        PackageInfo archiveInfo = packageManager.getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_SIGNATURES);
        if (archiveInfo == null || !getPackageName().equals(archiveInfo.packageName)) {
            return false;
        }
        try {
            // Reads this app's own signatures; a NameNotFoundException is printed and treated as
            // no match.
            PackageInfo installedInfo = packageManager.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            // True only when the archive has at least one signature, the installed info has
            // signatures, and the two arrays hold equal Signature objects in the same order.
            return archiveInfo.signatures != null && archiveInfo.signatures.length > 0
                    && installedInfo.signatures != null
                    && Arrays.equals(archiveInfo.signatures, installedInfo.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 打开文件
     */
    private void openFile(File file) {
        Log.e("OpenFile", file.getName());
        Intent intent = new Intent();
        // FLAG_ACTIVITY_NEW_TASK starts the installer activity in a separate task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        startActivity(intent);
    }

    /**
     * 创建文件
     */
    private File createFile(String file_path) {
        // An existing file at the path is deleted and an empty one is created. An IOException is
        // only printed, and the File object is returned either way.
        File file = new File(file_path);
        if (file.exists()) {
            file.delete();
        }

        try {
            file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return file;
    }

    /**
     * 版本号比较
     *
     * @param v1 v2 待比较的两个版本号
     * @return 1:   v1比较高
     * -1:  v2比较高
     * 0:   相同
     */
    public static int VersionComparison(String v1, String v2) {
        // Null or empty input on either side throws IllegalArgumentException before any parsing.
        if (v1 == null || v1.length() == 0 || v2 == null || v2.length() == 0) {
            throw new IllegalArgumentException("Invalid parameter!");
        }
        int index1 = 0;
        int index2 = 0;
        // Walks both strings one dot-separated segment at a time and stops at the first unequal
        // segment. The loop ends when either string is used up. Example: "1.2.3" vs "1.10": 1
        // equals 1, then 2 is less than 10, so the result is -1.
        while (index1 < v1.length() && index2 < v2.length()) {
            int[] num1 = getValue(v1, index1);
            int[] num2 = getValue(v2, index2);

            if (num1[0] < num2[0]) {
                return -1;
            } else if (num1[0] > num2[0]) {
                return 1;
            } else {
                // Adding 1 skips the dot. After the last segment, getValue returns the string
                // length, so the index becomes length + 1 and the loop ends.
                index1 = num1[1] + 1;
                index2 = num2[1] + 1;
            }
        }
        // Both strings were fully consumed with all segments equal, as in "1.2" vs "1.2".
        if (index1 >= v1.length() && index2 >= v2.length()) {
            return 0;
        }
        // Whichever string still has segments counts as higher. For example, "1.2.1" vs "1.2"
        // gives 1, and "1.2.0" vs "1.2" also gives 1.
        if (index1 < v1.length()) {
            return 1;
        } else {
            return -1;
        }
    }

    /**
     * 从v1的index位开始，到第一个'.'止，将其变为数字，并返回'.'的index
     *
     * @return 第一个元素为该段字符串表示的值，第二个元素为'.'的索引
     */
    public static int[] getValue(String v1, int index) {
        // Collects characters from index up to the next dot or the end and parses them with
        // Integer.parseInt. An empty segment, as in "1..2", or a non-digit segment throws
        // NumberFormatException. Example: getValue("1.10", 2) returns {10, 4}.
        int[] value_index = new int[2];
        StringBuilder sb = new StringBuilder();
        while (index < v1.length() && v1.charAt(index) != '.') {
            sb.append(v1.charAt(index));
            ++index;
        }
        value_index[0] = Integer.parseInt(sb.toString());
        value_index[1] = index;
        return value_index;
    }

    private boolean compare(String version,String cur_version){
        // Splits both strings on literal dots; the regex needs the escape because a bare dot
        // matches any character.
        String[] number1 = version.split("\\.");
        String[] number2 = cur_version.split("\\.");
        int length = 0;
        if(number1.length<number2.length){
            length = number1.length;
        }else if(number1.length>number2.length){
            length = number2.length;
        }else{
            length = number1.length;
        }
        // Scans only the first min(length) segments and returns true at the first position where
        // version's number is larger. Extra trailing segments are ignored, so "1.2.1" vs "1.2"
        // returns false.
        for(int i=0;i<length;i++){
            if(Integer.parseInt(number1[i])>Integer.parseInt(number2[i])){
                return true;
            }
        }
        return false;
    }

    /**
     * 获取当前的版本号
     */
    private String getVersionName() {
        // 获取packagemanager的实例
        String version="";
        // Reads versionName from this app's own PackageInfo; the empty-string default is returned
        // if the lookup throws NameNotFoundException.
        PackageManager packageManager = getPackageManager();
        PackageInfo packInfo;
        try {
            packInfo = packageManager.getPackageInfo(getPackageName(), 0);
            version = packInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }

    @Override
    public String getHttpTaskKey() {
        return HTTP_TASK_KEY;
    }

    @Override
    public Context getContext() {
        // The activity itself serves as the Context for the HTTP cycle interface.
        return this;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes HTTP tasks registered under this instance's key when the screen is destroyed.
        HttpTaskHandler.getInstance().removeTask(HTTP_TASK_KEY);
    }
}
