/*
 * Stand-in for xUtils' RequestParams: query-string parameters (added to the URL), body parameters
 * (sent as a UTF-8 form, or as multipart/form-data once a File is among them). HttpUtils turns them
 * into okhttp3 pieces with appendQuery and buildBody.
 */
package com.lidroid.xutils.http;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class RequestParams {

    private final List<String[]> mQueryParams = new ArrayList<String[]>();
    private final List<Object[]> mBodyParams = new ArrayList<Object[]>();
    private boolean mHasFile;

    public void addQueryStringParameter(String name, String value) {
        mQueryParams.add(new String[]{name, value});
    }

    public void addBodyParameter(String name, String value) {
        mBodyParams.add(new Object[]{name, value});
    }

    public void addBodyParameter(String name, File file) {
        mBodyParams.add(new Object[]{name, file});
        mHasFile = true;
    }

    /** The URL with the query-string parameters added. */
    public HttpUrl appendQuery(HttpUrl url) {
        HttpUrl.Builder builder = url.newBuilder();
        if (!mQueryParams.isEmpty() && "".equals(url.encodedQuery())) {
            builder.query(null);
        }
        for (String[] p : mQueryParams) {
            builder.addQueryParameter(p[0], p[1]);
        }
        return builder.build();
    }

    /** The request body for the body parameters, or null when there are none. */
    public RequestBody buildBody() {
        if (mBodyParams.isEmpty()) {
            return null;
        }
        if (mHasFile) {
            MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
            for (Object[] p : mBodyParams) {
                if (p[1] instanceof File) {
                    File file = (File) p[1];
                    builder.addFormDataPart((String) p[0], file.getName(),
                            RequestBody.create(MediaType.parse("application/octet-stream"), file));
                } else {
                    builder.addFormDataPart((String) p[0], p[1] == null ? "" : (String) p[1]);
                }
            }
            return builder.build();
        }
        FormBody.Builder builder = new FormBody.Builder();
        for (Object[] p : mBodyParams) {
            builder.add((String) p[0], p[1] == null ? "" : (String) p[1]);
        }
        return builder.build();
    }
}
