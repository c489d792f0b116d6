/*
 * Stand-in for the urlhttp HTTP library: the body of a request, a url-encoded form, JSON text or bytes.
 */
package com.urlhttp;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

public final class RequestBody {
    public final String contentType;
    private final byte[] content;

    private RequestBody(String contentType, String text) {
        this(contentType, text.getBytes(StandardCharsets.UTF_8));
    }

    private RequestBody(String contentType, byte[] content) {
        this.contentType = contentType;
        this.content = content;
    }

    public static RequestBody of(String contentType, byte[] content) {
        return new RequestBody(contentType, content);
    }

    public static RequestBody form(Map<String, ?> params) {
        return new RequestBody("application/x-www-form-urlencoded; charset=utf-8", encode(params));
    }

    public static RequestBody json(String json) {
        return new RequestBody("application/json; charset=utf-8", json);
    }

    public String bodyString() {
        return new String(content, StandardCharsets.UTF_8);
    }

    public byte[] bytes() {
        return content;
    }

    /** a=1&b=x%20y */
    static String encode(Map<String, ?> params) {
        StringBuilder out = new StringBuilder();
        for (Map.Entry<String, ?> e : params.entrySet()) {
            out.append(out.length() == 0 ? "" : "&").append(URLEncoder.encode(e.getKey(), StandardCharsets.UTF_8))
                    .append('=').append(URLEncoder.encode(String.valueOf(e.getValue()), StandardCharsets.UTF_8));
        }
        return out.toString();
    }
}
