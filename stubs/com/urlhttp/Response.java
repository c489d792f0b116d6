/*
 * Stand-in for the urlhttp HTTP library: the answer to a request, its HTTP status and body text.
 */
package com.urlhttp;

import java.util.List;
import java.util.Map;

public final class Response {
    public final int code;
    public final Map<String, List<String>> headers;
    public String body;

    Response(int code, Map<String, List<String>> headers) {
        this.code = code;
        this.headers = headers;
    }

    @Override
    public String toString() {
        return code + " " + body;
    }
}
