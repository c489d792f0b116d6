/*
 * Picks the per-phone address when one is set and otherwise falls back to the shared one.
 */
package com.zallevan.client.launch;

import android.os.Bundle;

/**
 * The address ("host:port") of a cloud phone's upload socket: the launch setting "uploadWsAddress.<userPhoneId>",
 * else "uploadWsAddress".
 */
public final class UploadWsAddress {
    public static String get(Bundle params) {
        // A null bundle or a missing phone id makes the per-phone key "uploadWsAddress.null". When
        // that key is unset the shared key answers, and "" when both are unset.
        String userPhoneId = params == null ? null : params.getString("userPhoneId");
        LaunchSettings settings = LaunchSettings.getInstance();
        return settings.getString("uploadWsAddress." + userPhoneId, settings.getString("uploadWsAddress", ""));
    }
}
