// Replacement for okhttputils (com.zhy.http.okhttp, not available here), written on okhttp3:
// a POST whose body is the given string with the given media type.
package com.zhy.http.okhttp.builder;

import com.zhy.http.okhttp.request.RequestCall;

import java.util.Map;

import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

public class PostStringBuilder {

    private String url;
    private Map<String, String> headers;
    private MediaType mediaType;
    private String content;

    public PostStringBuilder url(String url) {
        this.url = url;
        return this;
    }

    public PostStringBuilder headers(Map<String, String> headers) {
        this.headers = headers;
        return this;
    }

    public PostStringBuilder mediaType(MediaType mediaType) {
        this.mediaType = mediaType;
        return this;
    }

    public PostStringBuilder content(String content) {
        this.content = content;
        return this;
    }

    public RequestCall build() {
        // If mediaType is null, the body is sent with no Content-Type here, whereas okhttputils
        // uses text/plain;charset=utf-8.
        Request.Builder builder = new Request.Builder()
                .url(url)
                .post(RequestBody.create(content, mediaType));
        if (headers != null) {
            builder.headers(Headers.of(headers));
        }
        return new RequestCall(builder.build());
    }
}
