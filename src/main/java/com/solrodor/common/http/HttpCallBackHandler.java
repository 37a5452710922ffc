/*
 * No-op base for HttpCallBack so callers override only what they need; its single behavior ends
 * the process on two user-related status codes.
 */
package com.solrodor.common.http;

import com.solrodor.common.constant.Constant;

public class HttpCallBackHandler implements HttpCallBack {
    @Override
    public void onStart() {

    }

    @Override
    public void onFinish() {

    }

    @Override
    public void onResponse(String data) {

    }

    @Override
    public void onError(int status, String msg) {
        // System.exit(0) stops the process here, so the onFinish that HttpSender calls next never
        // runs; a subclass that overrides onError without calling super skips the exit.
        if (status == Constant.HTTP_USER_FLAG ||
                status == Constant.HTTP_USER_TOKEN_EXPIRE) {
            System.exit(0);
        }
    }

    @Override
    public void onHttpError(int status, String msg) {

    }
}
