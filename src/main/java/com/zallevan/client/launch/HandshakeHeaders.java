/*
 * Builds the headers in a fixed order, since LinkedHashMap keeps insertion order. The caller
 * supplies the token, nonce, version and phone id; the user id comes from the launch settings.
 */
package com.zallevan.client.launch;

import java.util.LinkedHashMap;
import java.util.Map;

/** The handshake headers of a cloud phone's socket. */
public final class HandshakeHeaders {
    public static Map<String, String> build(String token, String nonce, String version, String userPhoneId) {
        Map<String, String> headers = new LinkedHashMap<>();
        headers.put("X-Token", token);
        headers.put("X-Nonce", nonce);
        headers.put("X-Version", version);
        headers.put("X-User-Phone-Id", userPhoneId);
        // An unset user id, or one unreadable because there is no context yet, is sent as an empty
        // header rather than left out.
        headers.put("X-User-Id", LaunchSettings.getInstance().getString("userId", ""));
        return headers;
    }
}
