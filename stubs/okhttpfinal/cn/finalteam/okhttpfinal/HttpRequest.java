// Stand-in for okhttpfinal's HttpRequest (the library is not served): hands each call on to OkHttp
// and delivers its result on the main thread, unless the call was cancelled by HttpTaskHandler.
package cn.finalteam.okhttpfinal;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class HttpRequest {
    private static final OkHttpClient CLIENT = new OkHttpClient();
    private static final MediaType JSON_TYPE = MediaType.get("application/json; charset=utf-8");
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static void get(String url, JsonHttpRequestCallback callback) {
        send(new Request.Builder().url(url).get().build(), null, callback);
    }

    public static void post(String url, RequestParams params, JsonHttpRequestCallback callback) {
        send(new Request.Builder().url(url).post(body(params)).build(), params, callback);
    }

    public static void put(String url, RequestParams params, JsonHttpRequestCallback callback) {
        send(new Request.Builder().url(url).put(body(params)).build(), params, callback);
    }

    private static RequestBody body(RequestParams params) {
        return RequestBody.create(JSON_TYPE, params.json == null ? "{}" : params.json.toJSONString());
    }

    private static void send(Request request, RequestParams params, final JsonHttpRequestCallback callback) {
        final Call call = CLIENT.newCall(request);
        if (params != null && params.httpCycleContext != null) {
            HttpTaskHandler.getInstance().addTask(params.httpCycleContext.getHttpTaskKey(), call);
        }
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call c, IOException e) {
                fail(call, callback, 1001, String.valueOf(e.getMessage()));
            }

            @Override
            public void onResponse(Call c, Response response) throws IOException {
                String text;
                try (ResponseBody body = response.body()) {
                    text = body.string();
                }
                if (!response.isSuccessful()) {
                    fail(call, callback, response.code(), text);
                    return;
                }
                final JSONObject json;
                try {
                    json = JSON.parseObject(text);
                } catch (RuntimeException e) {
                    fail(call, callback, 1002, "not JSON: " + text);
                    return;
                }
                if (json == null) {
                    fail(call, callback, 1002, "empty reply");
                    return;
                }
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!call.isCanceled()) {
                            callback.onSuccess(json);
                        }
                    }
                });
            }
        });
    }

    private static void fail(final Call call, final JsonHttpRequestCallback callback, final int code, final String msg) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (!call.isCanceled()) {
                    callback.onFailure(code, msg);
                }
            }
        });
    }

    public static void download(String url, final File target, final FileDownloadCallback callback) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                callback.onStart();
            }
        });
        CLIENT.newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                finish(callback, false);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try (ResponseBody body = response.body(); InputStream in = body.byteStream();
                     OutputStream out = new FileOutputStream(target)) {
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code());
                    }
                    long total = body.contentLength(), done = 0, start = System.currentTimeMillis();
                    byte[] buffer = new byte[8192];
                    int lastProgress = -1;
                    for (int n; (n = in.read(buffer)) != -1; ) {
                        out.write(buffer, 0, n);
                        done += n;
                        int progress = total > 0 ? (int) (done * 100 / total) : 0;
                        if (progress != lastProgress) {
                            lastProgress = progress;
                            final long speed = done * 1000 / Math.max(1, System.currentTimeMillis() - start);
                            final int p = progress;
                            MAIN.post(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onProgress(p, speed);
                                }
                            });
                        }
                    }
                } catch (IOException e) {
                    finish(callback, false);
                    return;
                }
                finish(callback, true);
            }
        });
    }

    private static void finish(final FileDownloadCallback callback, final boolean done) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (done) {
                    callback.onDone();
                } else {
                    callback.onFailure();
                }
            }
        });
    }
}
