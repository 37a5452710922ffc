/*
 * Events for one HTTP request, which HttpSender fires in order: onStart, then one of onResponse,
 * onError or onHttpError, then onFinish.
 */
package com.solrodor.common.http;

public interface HttpCallBack {
    // 开始
    public void onStart();

    // 结束（有数据or超时网络不可用or数据解析错误都会调用）
    public void onFinish();

    // 请求有响应
    public void onResponse(String data);

    // 信息部分错误（数据不是200，完全正常请求，比如未登录，用户余额不足）
    public void onError(int status, String msg);

    // 网络异常
    public void onHttpError(int status, String msg);
}
