/* Stand-in for hongyang's okhttputils: OkHttpUtils.get()/post() build a request on okhttp3; the callback runs on the main thread. */
package com.zhy.http.okhttp;

import com.zhy.http.okhttp.builder.OkHttpRequestBuilder;

import okhttp3.OkHttpClient;

public class OkHttpUtils {

    private static OkHttpClient sClient;

    /**
     * Each call replaces the client here; in okhttputils only the first initClient takes effect,
     * and it returns the instance.
     */
    public static synchronized void initClient(OkHttpClient okHttpClient) {
        sClient = okHttpClient;
    }

    public static synchronized OkHttpClient getOkHttpClient() {
        if (sClient == null) {
            sClient = new OkHttpClient();
        }
        return sClient;
    }

    public static OkHttpRequestBuilder get() {
        return new OkHttpRequestBuilder(false);
    }

    /** A POST whose params go as a UTF-8 form body. */
    public static OkHttpRequestBuilder post() {
        return new OkHttpRequestBuilder(true);
    }
}
