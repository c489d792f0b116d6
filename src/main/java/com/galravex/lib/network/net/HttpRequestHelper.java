package com.galravex.lib.network.net;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Headers sent with every SDK request (X-Token, User-Agent).
 */
public class HttpRequestHelper {
    private static final Map<String, String> HEADERS = new LinkedHashMap<>();

    public static synchronized void addHeader(String name, String value) {
        HEADERS.put(name, value);
    }

    public static synchronized void removeHeader(String name) {
        HEADERS.remove(name);
    }

    static synchronized Map<String, String> headers() {
        return new LinkedHashMap<>(HEADERS);
    }
}
