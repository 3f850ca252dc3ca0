/* Stand-in for okhttputils' request builders: url and params; GET puts the params in the query string, POST in a form body. */
package com.zhy.http.okhttp.builder;

import com.zhy.http.okhttp.request.RequestCall;

import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Request;

public class OkHttpRequestBuilder {

    private final boolean mPost;
    private String mUrl;
    private final Map<String, String> mParams = new LinkedHashMap<String, String>();

    public OkHttpRequestBuilder(boolean post) {
        mPost = post;
    }

    public OkHttpRequestBuilder url(String url) {
        mUrl = url;
        return this;
    }

    public OkHttpRequestBuilder addParams(String key, String val) {
        mParams.put(key, val);
        return this;
    }

    public RequestCall build() {
        HttpUrl url = mUrl == null ? null : HttpUrl.parse(mUrl);
        // A null or unparseable URL is handed to the callback's onError when execute runs, whereas
        // okhttputils throws IllegalArgumentException while the request is being built.
        if (url == null) {
            return new RequestCall(null, new IllegalArgumentException("bad url: " + mUrl));
        }
        Request.Builder builder = new Request.Builder();
        if (mPost) {
            FormBody.Builder form = new FormBody.Builder();
            for (Map.Entry<String, String> e : mParams.entrySet()) {
                form.add(e.getKey(), e.getValue() == null ? "" : e.getValue());
            }
            builder.url(url).post(form.build());
        } else {
            HttpUrl.Builder urlBuilder = url.newBuilder();
            if ("".equals(url.encodedQuery())) {
                urlBuilder.query(null);
            }
            for (Map.Entry<String, String> e : mParams.entrySet()) {
                urlBuilder.addQueryParameter(e.getKey(), e.getValue());
            }
            builder.url(urlBuilder.build());
        }
        return new RequestCall(builder.build(), null);
    }
}
