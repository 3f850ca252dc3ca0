/*
 * Stand-in for xUtils' HttpUtils, on okhttp3: send() runs the request off the main thread and
 * calls the RequestCallBack on the main thread (onStart first, then onSuccess with the body as
 * a String, or onFailure for an I/O error or an HTTP status of 300 or more). No response cache is
 * kept, so every request reaches the server. okhttp's default ProxySelector follows the JVM proxy
 * properties (http.proxyHost/http.proxyPort).
 */
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class HttpUtils {

    private static final OkHttpClient sClient = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .build();

    private OkHttpClient mClient = sClient;

    public HttpUtils configTimeout(int timeout) {
        mClient = sClient.newBuilder()
                .connectTimeout(timeout, TimeUnit.MILLISECONDS)
                .readTimeout(timeout, TimeUnit.MILLISECONDS)
                .build();
        return this;
    }

    /** Nothing is cached here, so there is no cache to size. */
    public HttpUtils configHttpCacheSize(int httpCacheSize) {
        return this;
    }

    /**
     * Both send overloads return nothing, unlike xUtils, where send gives an HttpHandler through
     * which the caller can cancel the request; a request started here cannot be stopped and runs
     * on to onSuccess or onFailure.
     */
    public <T> void send(HttpRequest.HttpMethod method, String url, RequestCallBack<T> callBack) {
        send(method, url, null, callBack);
    }

    public <T> void send(HttpRequest.HttpMethod method, String url, RequestParams params,
                         final RequestCallBack<T> callBack) {
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                callBack.onStart();
            }
        });
        HttpUrl httpUrl = url == null ? null : HttpUrl.parse(url);
        if (httpUrl == null) {
            fail(handler, callBack, new HttpException("bad url: " + url));
            return;
        }
        RequestBody body = null;
        if (params != null) {
            httpUrl = params.appendQuery(httpUrl);
            body = params.buildBody();
        }
        Request.Builder builder = new Request.Builder().url(httpUrl);
        if (method == HttpRequest.HttpMethod.POST) {
            builder.post(body != null ? body : RequestBody.create(null, new byte[0]));
        }
        mClient.newCall(builder.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                fail(handler, callBack, new HttpException(e));
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    final int code = response.code();
                    if (code >= 300) {
                        fail(handler, callBack, new HttpException(code + " " + response.message()));
                        return;
                    }
                    final String result = response.body().string();
                    handler.post(new Runnable() {
                        @SuppressWarnings("unchecked")
                        @Override
                        public void run() {
                            callBack.onSuccess(new ResponseInfo<T>((T) result, code));
                        }
                    });
                } catch (IOException e) {
                    fail(handler, callBack, new HttpException(e));
                } finally {
                    response.close();
                }
            }
        });
    }

    private static void fail(Handler handler, final RequestCallBack<?> callBack, final HttpException e) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                callBack.onFailure(e, e.getMessage());
            }
        });
    }
}
