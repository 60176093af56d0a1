/*
 * Collects a real name, an 18-character ID number and two picked photos, then POSTs them as one
 * JSON body to the certification endpoint of the stored customer id. Each photo tap starts a pick
 * whose request code also picks the slot: onActivityResult stores the returned Uri in uri_1 or
 * uri_2 and previews it. Submit checks name, length and both Uris in that order and shows only the
 * first problem. submit then reads both images into Base64 before sending anything. On success it
 * posts UserInfoRefreshEvent and closes, and onDestroy hands HTTP_TASK_KEY to
 * HttpTaskHandler.removeTask.
 */
package com.zalrevex.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.finalteam.okhttpfinal.HttpRequest;
import cn.finalteam.okhttpfinal.HttpTaskHandler;
import cn.finalteam.okhttpfinal.JsonHttpRequestCallback;
import cn.finalteam.okhttpfinal.RequestParams;

import com.alibaba.fastjson.JSONObject;
import com.facebook.drawee.view.SimpleDraweeView;
import com.zalrevex.event.UserInfoRefreshEvent;
import com.zalrevex.qjb_master.R;
import com.zalrevex.utils.Commons;
import com.zalrevex.utils.MyHttpCycleContext;
import com.zalrevex.utils.TimeJudgmentUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.greenrobot.eventbus.EventBus;

/**
 * 实名认证第一步: real name, ID number and the two ID photos (attachment types 11 and 12).
 */
public class RenZhengOneActivity extends AppCompatActivity implements View.OnClickListener, MyHttpCycleContext {
    /**
     * Per-instance key from hashCode, reported by getHttpTaskKey and passed to removeTask in
     * onDestroy.
     */
    protected final String HTTP_TASK_KEY = "HttpTaskKey_" + hashCode();

    private Toolbar toolbar;
    private TextView title;
    private EditText name, card;
    private SimpleDraweeView img_1, img_2;
    private Button submit;

    /**
     * Content Uris of the picked photos. Each stays null until a pick succeeds, and submit is
     * refused while either is null.
     */
    private Uri uri_1, uri_2;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.renzheng_1);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Blanks the toolbar's own title, so the heading shows only in the layout's title
        // TextView.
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
        initView();
    }

    private void initView() {
        name = (EditText) findViewById(R.id.name);
        card = (EditText) findViewById(R.id.card);
        img_1 = (SimpleDraweeView) findViewById(R.id.img_1);
        img_2 = (SimpleDraweeView) findViewById(R.id.img_2);
        submit = (Button) findViewById(R.id.submit);
        img_1.setOnClickListener(this);
        img_2.setOnClickListener(this);
        submit.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Any click that isFastDoubleClick flags is dropped, whichever of the three views it came
        // from.
        if (TimeJudgmentUtils.isFastDoubleClick()) {
            return;
        }
        switch (view.getId()) {
            case R.id.img_1:
                // 11 is both the request code and the slot: onActivityResult sends code 11 to
                // uri_1 and img_1, and code 12 to uri_2 and img_2.
                pickImage(11);
                break;
            case R.id.img_2:
                pickImage(12);
                break;
            case R.id.submit:
                String realName = name.getText().toString().trim();
                String identityCard = card.getText().toString().trim();
                // Both inputs are trimmed first, so a name of only spaces becomes "" and is
                // refused.
                if (realName.equals("")) {
                    Toast.makeText(this, "请输入真实姓名", Toast.LENGTH_SHORT).show();
                } else if (identityCard.length() != 18) {
                    Toast.makeText(this, "请输入18位身份证号", Toast.LENGTH_SHORT).show();
                } else if (uri_1 == null || uri_2 == null) {
                    Toast.makeText(this, "请上传身份证正反面照片", Toast.LENGTH_SHORT).show();
                } else {
                    submit(realName, identityCard);
                }
                break;
        }
    }

    private void pickImage(int type) {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        // The type code goes out as the request code, so the result can be routed back to its
        // slot.
        startActivityForResult(intent, type);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, or a result with no Intent or no Uri, returns early, so an earlier
        // pick stays in place.
        if (resultCode != RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        // Request codes other than 11 and 12 fall through and change nothing.
        if (requestCode == 11) {
            uri_1 = data.getData();
            // SimpleDraweeView loads the preview through Fresco, set up in MyApplication.
            img_1.setImageURI(uri_1);
        } else if (requestCode == 12) {
            uri_2 = data.getData();
            img_2.setImageURI(uri_2);
        }
    }

    private void submit(String realName, String identityCard) {
        JSONObject object = new JSONObject();
        object.put("realName", realName);
        object.put("identityCard", identityCard);
        // Both images are read before any request; if either read throws, the toast shows and
        // nothing is sent.
        try {
            // The photos travel inline as Base64 strings under img11 and img12, so each adds about
            // four thirds of its size to the body; e.g. a 3 MB photo adds about 4 MB.
            object.put("img11", readImage(uri_1));
            object.put("img12", readImage(uri_2));
        } catch (IOException e) {
            Toast.makeText(this, "图片读取失败", Toast.LENGTH_SHORT).show();
            return;
        }
        // POST to <server_url>/v1/master/<customer id>/certification, with the id read when the
        // user submits.
        String url = getString(R.string.server_url) + "/v1/master/" + Commons.getSharePreference(this).getCustomer_id() + "/certification";
        RequestParams params = new RequestParams(this);
        params.applicationJson(object);
        HttpRequest.post(url, params, new JsonHttpRequestCallback() {
            @Override
            protected void onSuccess(JSONObject jsonObject) {
                Log.d("aaaaa", jsonObject.toJSONString());
                super.onSuccess(jsonObject);
                // A reply "status" of 0 shows the server's msg and keeps the form open for another
                // try.
                if (jsonObject.getInteger("status") == 0) {
                    Toast.makeText(RenZhengOneActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(RenZhengOneActivity.this, "提交成功，请等待审核", Toast.LENGTH_SHORT).show();
                    // Posted before finish, so any subscriber to UserInfoRefreshEvent can reload
                    // before this screen closes.
                    EventBus.getDefault().post(new UserInfoRefreshEvent());
                    finish();
                    overridePendingTransition(R.anim.back_left_in, R.anim.back_right_out);
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                super.onFailure(errorCode, msg);
                Toast.makeText(RenZhengOneActivity.this, "提交失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /** The picked photo's bytes, in Base64 for the JSON body. */
    private String readImage(Uri uri) throws IOException {
        // A null stream becomes an IOException, so submit's single catch handles it like a failed
        // read.
        InputStream in = getContentResolver().openInputStream(uri);
        if (in == null) {
            throw new IOException("no image at " + uri);
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // Copies up to 8192 bytes per read until read returns -1; e.g. a 20,000-byte file
            // needs at least three reads: 8192, 8192 and 3616.
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            // NO_WRAP leaves out line breaks, so the whole image is one JSON string value.
            return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
        } finally {
            // Closed in finally, so the stream is released whether the copy finishes or throws.
            in.close();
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
        // Hands HTTP_TASK_KEY, the key the POST's RequestParams got through getHttpTaskKey, to
        // HttpTaskHandler.removeTask.
        HttpTaskHandler.getInstance().removeTask(HTTP_TASK_KEY);
    }
}
