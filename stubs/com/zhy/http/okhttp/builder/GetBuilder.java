// Replacement for okhttputils (com.zhy.http.okhttp, not available here), written on okhttp3:
// a GET request; params are appended to the url as an encoded query string.
package com.zhy.http.okhttp.builder;

import com.zhy.http.okhttp.request.RequestCall;

import java.util.Map;

import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.Request;

/**
 * Unlike okhttputils' GetBuilder, this one has no addParams, addHeader, id or tag methods, so
 * params and headers come only as whole maps, and the callback id is always 0.
 */
public class GetBuilder {

    private String url;
    private Map<String, String> headers;
    private Map<String, String> params;

    public GetBuilder url(String url) {
        this.url = url;
        return this;
    }

    public GetBuilder headers(Map<String, String> headers) {
        this.headers = headers;
        return this;
    }

    public GetBuilder params(Map<String, String> params) {
        this.params = params;
        return this;
    }

    public RequestCall build() {
        HttpUrl.Builder urlBuilder = HttpUrl.get(url).newBuilder();
        if (params != null) {
            for (Map.Entry<String, String> param : params.entrySet()) {
                urlBuilder.addQueryParameter(param.getKey(), param.getValue());
            }
        }
        Request.Builder builder = new Request.Builder().url(urlBuilder.build());
        if (headers != null) {
            builder.headers(Headers.of(headers));
        }
        return new RequestCall(builder.build());
    }
}
