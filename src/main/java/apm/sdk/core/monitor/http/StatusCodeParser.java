/*
 * Reads status_code from an HTTP record: a null map, a missing key or a non-Number value gives 0;
 * a Double 404.0 gives 404.
 */
package apm.sdk.core.monitor.http;

import java.util.Map;

public final class StatusCodeParser {
    private StatusCodeParser() {
    }

    /** The record's "status_code", 0 when it has none. */
    public static int parseStatusCode(Map<String, Object> content) {
        Object code = content == null ? null : content.get("status_code");
        return code instanceof Number ? ((Number) code).intValue() : 0;
    }
}
