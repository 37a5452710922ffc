// Replacement for okhttputils (com.zhy.http.okhttp, not available here), written on okhttp3:
// execute() queues the request on the OkHttpUtils client. On the okhttp worker thread a
// non-2xx answer becomes an IOException naming the code, otherwise parseNetworkResponse runs
// there; onResponse or onError (also for anything parseNetworkResponse throws and for transport
// failures) is then posted to the main looper. The id is always 0.
package com.zhy.http.okhttp.request;

import android.os.Handler;
import android.os.Looper;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

public class RequestCall {

    private final Request request;

    public RequestCall(Request request) {
        this.request = request;
    }

    public <T> void execute(final Callback<T> callback) {
        OkHttpUtils.getInstance().getOkHttpClient().newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                postError(call, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    if (!response.isSuccessful()) {
                        postError(call, new IOException("request failed, response code is " + response.code()));
                        return;
                    }
                    T result = callback.parseNetworkResponse(response, 0);
                    new Handler(Looper.getMainLooper()).post(() -> callback.onResponse(result, 0));
                } catch (Exception e) {
                    postError(call, e);
                } finally {
                    response.close();
                }
            }

            private void postError(Call call, Exception e) {
                new Handler(Looper.getMainLooper()).post(() -> callback.onError(call, e, 0));
            }
        });
    }
}
