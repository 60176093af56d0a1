// Stand-in for okhttpfinal's RequestParams (the library is not served): a JSON body and the screen that sends it.
package cn.finalteam.okhttpfinal;

import com.alibaba.fastjson.JSONObject;

public class RequestParams {
    final HttpCycleContext httpCycleContext;
    JSONObject json;

    public RequestParams(HttpCycleContext httpCycleContext) {
        this.httpCycleContext = httpCycleContext;
    }

    public void applicationJson(JSONObject json) {
        this.json = json;
    }
}
