/*
 * Turns an order-list HTTP response into a MyOrderData by reading the whole body as one string and
 * handing it to Gson.
 */
package cn.selrorio.xabapp.activity.newBean;

import com.google.gson.Gson;
import com.zhy.http.okhttp.callback.Callback;

import okhttp3.Response;

/**
 * 我的订单列表的回调：把返回的JSON解析成 MyOrderData
 */
public abstract class MyOrderCallBack extends Callback<MyOrderData> {

    @Override
    public MyOrderData parseNetworkResponse(Response response, int id) throws Exception {
        return new Gson().fromJson(response.body().string(), MyOrderData.class);
    }
}
