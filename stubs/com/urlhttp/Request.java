/*
 * Stand-in for the urlhttp HTTP library: one request (method, URL, headers, body).
 */
package com.urlhttp;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Request {

    public static final class HttpUrl {
        public final String url;

        HttpUrl(String url) {
            this.url = url;
        }
    }

    public final String method;
    public final HttpUrl httpUrl;
    public final Map<String, List<String>> headers = new LinkedHashMap<>();
    public final RequestBody requestBody;
    public int connectTimeout = 15000;
    public int readTimeout = 15000;

    public Request(String method, String url, Map<String, String> headers, RequestBody requestBody) {
        this.method = method;
        this.httpUrl = new HttpUrl(url);
        this.requestBody = requestBody;
        if (headers != null) {
            for (Map.Entry<String, String> e : headers.entrySet()) {
                this.headers.put(e.getKey(), Collections.singletonList(e.getValue()));
            }
        }
    }

    /** A GET of url with the params as its query. */
    public static Request get(String url, Map<String, ?> params, Map<String, String> headers) {
        String query = params == null ? "" : RequestBody.encode(params);
        return new Request("GET", query.isEmpty() ? url : url + (url.contains("?") ? "&" : "?") + query, headers, null);
    }

    public static Request post(String url, RequestBody body, Map<String, String> headers) {
        return new Request("POST", url, headers, body);
    }
}
