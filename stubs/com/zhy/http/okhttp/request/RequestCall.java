package com.zhy.http.okhttp.request;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

/** Part of the okhttputils stand-in (see OkHttpUtils): runs the request and hands the result to the callback. */
public class RequestCall {

    private final String url;
    private long connTimeOut;

    public RequestCall(String url) {
        this.url = url;
    }

    /** Connect timeout of this call in ms (0: the client's own). */
    public RequestCall connTimeOut(long connTimeOut) {
        this.connTimeOut = connTimeOut;
        return this;
    }

    /**
     * Only onResponse or onError ever reach the callback in this stub; the okhttputils RequestCall
     * also calls the callback's onBefore before the request and onAfter once it ends, both on the
     * main thread.
     */
    public <T> void execute(final Callback<T> callback) {
        final OkHttpUtils utils = OkHttpUtils.getInstance();
        final Call call;
        try {
            call = (connTimeOut > 0 ? utils.getOkHttpClient().newBuilder().connectTimeout(connTimeOut, TimeUnit.MILLISECONDS).build()
                    : utils.getOkHttpClient()).newCall(new Request.Builder().url(url).build());
        } catch (final IllegalArgumentException e) {
            utils.runOnMain(new Runnable() {
                @Override
                public void run() {
                    callback.onError(null, e, 0);
                }
            });
            return;
        }
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call c, IOException e) {
                fail(e);
            }

            @Override
            public void onResponse(Call c, Response response) {
                try {
                    if (!response.isSuccessful()) {
                        throw new IOException("request failed , reponse's code is : " + response.code());
                    }
                    final T result = callback.parseNetworkResponse(response, 0);
                    utils.runOnMain(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResponse(result, 0);
                        }
                    });
                } catch (Exception e) {
                    fail(e);
                } finally {
                    response.close();
                }
            }

            private void fail(final Exception e) {
                utils.runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        callback.onError(call, e, 0);
                    }
                });
            }
        });
    }
}
