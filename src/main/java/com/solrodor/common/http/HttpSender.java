/*
 * Sends JSON POST and plain GET requests through OkHttpUtils and turns each reply into
 * HttpCallBack events. The two HttpCallBack-based methods call onStart before sending. On a
 * transport failure they log an HttpError dot through FirebaseDotManager and report
 * onHttpError(-1, message). A reply body is read as a JSON envelope with status, msg and data:
 * status 200 passes data to onResponse, any other status goes to onError(status, msg), an
 * unreadable body goes to onError(-1, rawBody), and each of these paths then calls onFinish. The
 * third sendGet skips this handling and forwards raw results to a caller-supplied StringCallback.
 */
package com.solrodor.common.http;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.solrodor.common.R;
import com.solrodor.common.constant.Constant;
import com.solrodor.common.manager.FirebaseDotManager;
import com.solrodor.common.util.ToastUtil;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.GetBuilder;
import com.zhy.http.okhttp.callback.Callback;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.Response;

public class HttpSender {

    // 发送Post请求的方法
    public static void sendPost(Context context, String url,
                                Map<String, String> headers,
                                String data, HttpCallBack callBack) {
        // Variant with headers before data; it forwards to the overload below unchanged.
        sendPost(context, url, data, headers, callBack);
    }

    public static void sendPost(Context context, String url,
                                String data, Map<String, String> headers,
                                HttpCallBack callBack) {
        // A null callBack is allowed; each callback call below checks it, so the request then runs
        // without notifying anyone.
        if (callBack != null) {
            callBack.onStart();
        }

        if (headers == null) {
            headers = new HashMap<>();
        }
        // When the caller passes a map, the header is put into that same map, so it still holds
        // the Connection: close entry after the call.
        headers.put("Connection", "close");
        OkHttpUtils
                .postString()
                .url(url)
                .mediaType(MediaType.parse("application/json"))
                .content(data)
                .headers(headers)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // The dot is logged even when callBack is null.
                        FirebaseDotManager.getInstance(context).dot("HttpError");

                        if (callBack != null) {
                            callBack.onHttpError(-1, e.getMessage());
                            callBack.onFinish();
                        }

                    }

                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            JSONObject respObj = JSONObject
                                    .parseObject(response);
                            Integer status = respObj.getInteger("status");
                            String msg = respObj.getString("msg");
                            // A body without status gives null here, and intValue then throws; the
                            // catch turns that into onError(-1, response). For example,
                            // {"status":200,"data":{"a":1}} passes the data object to onResponse
                            // as its JSON text.
                            if (status.intValue() == 200) {
                                if (callBack != null) {
                                    callBack.onResponse(respObj.getString("data"));
                                    callBack.onFinish();
                                }
                            } else {
                                // Only sendPost shows this toast, and the callback still gets
                                // onError afterwards.
                                if (status.equals(Constant.HTTP_SERVICE_UPGRADE)) {
                                    ToastUtil.show(context, context.getString(R.string.common_005));
                                }
                                if (callBack != null) {

                                    callBack.onError(status, msg);
                                    callBack.onFinish();
                                }
                            }
                        } catch (Exception e) {
                            // Also reached when the callback's own onResponse or onError throws,
                            // so a callback can get onError(-1, response) after an earlier event.
                            if (callBack != null) {
                                callBack.onError(-1, response);
                                callBack.onFinish();
                            }
                        }
                    }
                });
    }

    public static void sendGet(Context context, String url, HttpCallBack callBack) {
        // Shortcut with no extra headers and no query parameters.
        sendGet(context, url, null, null, callBack);
    }

    // 发送Get请求的方法
    public static void sendGet(Context context, String url,
                               Map<String, String> headers,
                               Map<String, String> params, HttpCallBack callBack) {
        if (callBack != null) {
            callBack.onStart();
        }

        if (headers == null) {
            headers = new HashMap<>();
        }
        headers.put("Connection", "close");
        GetBuilder getBuilder = OkHttpUtils.get().url(url).headers(headers);
        getBuilder.params(params)
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                FirebaseDotManager.getInstance(context).dot("HttpError");
                if (callBack != null) {
                    callBack.onHttpError(-1, e.getMessage());
                    callBack.onFinish();
                }

            }

            @Override
            public void onResponse(String response, int id) {
                try {
                    JSONObject respObj = JSONObject
                            .parseObject(response);
                    Integer status = respObj.getInteger("status");
                    String msg = respObj.getString("msg");
                    // Same envelope rules as sendPost, but a HTTP_SERVICE_UPGRADE status shows no
                    // toast here.
                    if (status.intValue() == 200) {
                        if (callBack != null) {
                            callBack.onResponse(respObj.getString("data"));
                            callBack.onFinish();
                        }
                    } else {
                        if (callBack != null) {
                            callBack.onError(status, msg);
                            callBack.onFinish();
                        }
                    }
                } catch (Exception e) {
                    if (callBack != null) {
                        callBack.onError(-1, response);
                        callBack.onFinish();
                    }
                }
            }
        });
    }


    // 发送Get请求的方法
    public static void sendGet(String url,
                               Map<String, String> headers,
                               Map<String, String> params, final StringCallback stringCallback) {
        // Here there is no onStart or onFinish and no envelope parsing; stringCallback must not be
        // null, because each hook below calls it directly.
        if (headers == null) {
            headers = new HashMap<>();
        }
        headers.put("Connection", "close");
        GetBuilder getBuilder = OkHttpUtils.get().url(url).headers(headers);
        getBuilder.params(params)
                .build().execute(new Callback() {
            @Override
            public Object parseNetworkResponse(Response response, int id) throws Exception {

                try {
                    // The caller's parseNetworkResponse gives the result that its onResponse gets.
                    // IOException is only logged, and the result is then null.
                    return stringCallback.parseNetworkResponse(response, id);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                // Transport errors pass straight through, and no HttpError dot is logged on this
                // path.
                stringCallback.onError(call, e, id);
            }

            @Override
            public void onResponse(Object response, int id) {
                // The adapter's result type is Object, so the value is cast back to String, the
                // type a StringCallback's parser returns.
                stringCallback.onResponse((String) response, id);
            }
        });
    }

}
