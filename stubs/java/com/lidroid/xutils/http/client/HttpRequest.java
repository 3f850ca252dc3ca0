/* Stand-in for xUtils' HttpRequest: only the HttpMethod enum the code passes to HttpUtils.send. */
package com.lidroid.xutils.http.client;

public class HttpRequest {

    /**
     * Only GET and POST; xUtils' HttpMethod also has PUT, DELETE, HEAD and others.
     */
    public enum HttpMethod {
        GET, POST
    }
}
