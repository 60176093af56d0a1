// Stand-in for okhttpfinal's JsonHttpRequestCallback (the library is not served): a JSON reply or a failure, on the main thread.
package cn.finalteam.okhttpfinal;

import com.alibaba.fastjson.JSONObject;

public class JsonHttpRequestCallback {
    protected void onSuccess(JSONObject jsonObject) {
    }

    public void onFailure(int errorCode, String msg) {
    }
}
